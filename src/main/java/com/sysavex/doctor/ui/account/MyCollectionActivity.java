/*
 * Shows the user's saved items as one swipeable tab per collection category, each tab backed by
 * its own Page that fetches lists from AccountController. onCreate builds one Page per
 * CollectCategory value in enum order, so a tab position indexes categorys, pages and the pager's
 * views alike. It loads the first page itself, and every later tab selection reloads the chosen
 * page from scratch. Within a Page, pull-to-refresh and reaching the list end both call loadData,
 * taps on rows open the matching detail screen, and a confirmed long press removes the item from
 * the collection and then reloads that page. One empty-state label serves every page, so its
 * visibility follows whichever page's load succeeded last.
 */
package com.sysavex.doctor.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.LoadMoreListView;
import com.android.widget.smarttab.SmartTabLayout;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.ViewPageAdapter;
import com.sysavex.doctor.ui.college.HistoryVideoActivity;
import com.sysavex.doctor.ui.college.adapter.SearchAdapter2;
import com.sysavex.doctor.ui.college.collegenew.OnlineVideoPlayActivity;
import com.sysavex.doctor.ui.college.collegenew.PlayDetailActivity;
import com.sysavex.doctor.ui.consultation.ArticleGuideDetailActivity;
import com.sysavex.doctor.ui.discover.CustomDialog;
import com.sysavex.doctor.ui.discover.ToLoginDialog;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Filled from CollectCategory.values() in onCreate; its order fixes the tab order, and the tab
     * provider reads each label from it by position.
     */
    private AccountController.CollectCategory[] categorys;
    /**
     * Holds one Page per category at the same index as categorys and the pager views;
     * onPageSelected looks a page up directly by pager position.
     */
    private List<Page> pages = new ArrayList<>();

    private AccountController accountController = AccountController.getInstance();
    private CourseController courseController = CourseController.getInstance();


    private SmartTabLayout tab;
    private ViewPager vp_content;
    /**
     * A single empty-state label shared by all pages; each successful page load sets its
     * visibility.
     */
    private TextView tv_nocollection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        setTitle(R.string.title_my_collection);

        // Must be assigned before createPages runs, because createPages iterates this array.
        categorys = AccountController.CollectCategory.values();
        tab = (SmartTabLayout) findViewById(R.id.tab);
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        tv_nocollection = (TextView) findViewById(R.id.tv_nocollection);
        // The page-change listener is attached only at the end of onCreate, so the first page is
        // loaded here explicitly rather than through onPageSelected.
        vp_content.setAdapter(new ViewPageAdapter(this.createPages()));
        // Guards against an enum with no values, which would leave pages empty.
        if (pages.size() > 0) {
            pages.get(0).loadData(true);
        }

        tab.setDefaultTabTextColor(getResources().getColorStateList(R.color.color_blue_gray_text));
        // Each tab is a plain centered TextView labelled with the category name at the same
        // position.
        tab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                TextView textView = new TextView(MyCollectionActivity.this);
                textView.setText(categorys[position].getName());
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColorStateList(R.color.color_blue_gray_tab));
                return textView;
            }
        });
        tab.setViewPager(vp_content);
        // From here on, switching tabs reaches onPageSelected, which reloads the newly shown page.
        tab.setOnPageChangeListener(this);
    }

    /**
     * Each Page is added to pages in the same loop step that adds its view, so index i of pages,
     * of the returned list and of categorys always refer to one category.
     */
    private List<View> createPages() {
        List<View> result = new ArrayList<>();
        for (AccountController.CollectCategory category : categorys) {
            Page page = new Page();
            this.pages.add(page);
            result.add(page.createPageView(category, this));
        }
        return result;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every selection clears and refetches the page, so returning to a tab drops any extra
        // items loaded by scrolling.
        pages.get(position).loadData(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Registers for the given id through CourseController and toasts either the returned message
     * or the failure reason; the list is not reloaded afterwards.
     */
    private void registerName(int id) {
        courseController.registerName(id, new TaskListener<String>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(String s) {
                UIUtils.toast(s);

            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }

    /**
     * The content of one tab, owning its data list, adapter and widgets; it serves as both the
     * load-more and the pull-to-refresh listener, and each of these only calls loadData.
     */
    class Page implements LoadMoreListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private Context context;
        private AccountController.CollectCategory category;

        /**
         * Passed by reference to SearchAdapter2, so changes here appear in the list after
         * notifyDataSetChanged.
         */
        private List<BaseSearch> data = new ArrayList<>();
        private View pageView;
        private LoadMoreListView listView;
        private SearchAdapter2 adapter;
        private SwipeRefreshLayout layout_refresh;

        /**
         * Inflates and wires the view only on the first call; a later call returns the same view
         * but still overwrites category and context.
         */
        public View createPageView(AccountController.CollectCategory category, Context context) {
            this.category = category;
            this.context = context;
            if (pageView == null) {
                pageView = LayoutInflater.from(context).inflate(R.layout.layout_view_page, null);
                layout_refresh = (SwipeRefreshLayout) pageView.findViewById(R.id.layout_refresh);
                listView = (LoadMoreListView) pageView.findViewById(R.id.lv_list);
                layout_refresh.setColorSchemeResources(R.color.center);
                layout_refresh.setProgressBackgroundColor(android.R.color.white);
                layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
                listView.setLoadMore(true);
                listView.setOnLoadMoreListener(this);
                layout_refresh.setOnRefreshListener(this);

                // The click listener routes on the clicked view's id, reading an Integer tag from
                // it; most branches treat the tag as a row position in data, while the register
                // branch passes it on as the id.
                adapter = new SearchAdapter2(data, context,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                switch (v.getId()) {
                                    case R.id.ll_online:
                                        // The row at this position is cast to OnlineCourse to read
                                        // its id.
                                        final int coursePosition = (Integer) v.getTag();
                                        Intent courseIntent = new Intent(MyCollectionActivity.this, OnlineVideoPlayActivity.class);
                                        BaseSearch course = data.get(coursePosition);
                                        courseIntent.putExtra("id", ((OnlineCourse) course).id);
                                        startActivity(courseIntent);
                                        break;
                                    case R.id.iv_register:
                                    case R.id.tv_register_name:
                                        // Registering requires a login; otherwise a login prompt
                                        // dialog is shown instead.
                                        if (accountController.isLogin()) {
                                            int id = (Integer) v.getTag();
                                            registerName(id);
                                        } else {
                                            new ToLoginDialog(MyCollectionActivity.this).show();
                                        }
                                        break;
                                    case R.id.tv_registered_name:
                                        UIUtils.toast("已经报名");
                                        break;
                                    case R.id.ll_article:
                                        final int articlePosition = (Integer) v.getTag();
                                        BaseSearch article = data.get(articlePosition);
                                        Intent articleIntent = new Intent(MyCollectionActivity.this, ArticleGuideDetailActivity.class);
                                        articleIntent.putExtra("id", article.id);
                                        // type starts as 3 for BloodDialyze and 5 for any other
                                        // category, and is then overwritten with 4 whenever
                                        // itme_type is not 5; for example, itme_type 5 in
                                        // BloodDialyze sends type 3 with isGuideDetail false,
                                        // while itme_type 2 sends type 4 in any category.
                                        articleIntent.putExtra("type", category == AccountController.CollectCategory.BloodDialyze ? 3 : 5);
                                        if (article.itme_type == 5) {
                                            articleIntent.putExtra("isGuideDetail", false);
                                        } else {
                                            articleIntent.putExtra("type", 4);
                                        }
                                        startActivity(articleIntent);
                                        break;
                                    case R.id.ll_new:
                                        final int newsPosition = (Integer) v.getTag();
                                        BaseSearch news = data.get(newsPosition);
                                        Intent newsIntent = new Intent(MyCollectionActivity.this, ArticleGuideDetailActivity.class);
                                        newsIntent.putExtra("id", news.id);
                                        newsIntent.putExtra("type", 3);
                                        startActivity(newsIntent);
                                        break;
                                    case R.id.ll_play:
                                        final int playPosition = (Integer) v.getTag();
                                        BaseSearch play = data.get(playPosition);
                                        // itme_type 0 opens PlayDetailActivity with
                                        // Constant.ADVANCE; any other value opens
                                        // HistoryVideoActivity with Constant.OLD.
                                        if (play.itme_type == 0) {
                                            Intent playDetailIntent = new Intent(MyCollectionActivity.this, PlayDetailActivity.class);
                                            playDetailIntent.putExtra("id", play.id);
                                            playDetailIntent.putExtra("play_type", Constant.ADVANCE);
                                            startActivity(playDetailIntent);
                                        } else {
                                            Intent historyVideoIntent = new Intent(MyCollectionActivity.this, HistoryVideoActivity.class);
                                            historyVideoIntent.putExtra("id", play.id);
                                            historyVideoIntent.putExtra("play_type", Constant.OLD);
                                            startActivity(historyVideoIntent);
                                        }
                                        break;


                                }
                            }
                        }, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        CustomDialog customDialog = new CustomDialog(MyCollectionActivity.this);
                        customDialog.setMessage("您确定要取消收藏吗");
                        customDialog.setMakeSureButton("确定", new CustomDialog.OnClickListener() {
                            @Override
                            public void onClickListener() {
                                int postion = (Integer) v.getTag();
                                accountController.noKeep(category, data.get(postion).id, new TaskListener<String>() {
                                    @Override
                                    public void onTaskStart() {

                                    }

                                    @Override
                                    public void onTaskSuccess(String s) {
                                        UIUtils.toast(s);
                                        loadData(true);
                                    }

                                    @Override
                                    public void onTaskFaild(int errorCode, String reason) {
                                        UIUtils.toast(reason);
                                    }

                                    @Override
                                    public void onTaskFinish() {

                                    }
                                });
                            }
                        });
                        customDialog.setCancelButton("取消", null);
                        customDialog.show();
                        // Returns false, so the long click is reported as not consumed.
                        return false;
                    }
                });
                listView.setAdapter(adapter);
            }
            return pageView;
        }

        public List<BaseSearch> getData() {
            return this.data;
        }

        /**
         * On refresh it sends "down" with lastId 0 and empties data at once, so the list goes
         * blank while fetching. On load more it sends "up" with the id of the last item; for ids
         * [30, 25, 21] it sends 21, and an empty list sends 0.
         */
        public void loadData(final boolean refresh) {
            String opt;
            int lastId = 0;
            if (refresh) {
                opt = "down";
                data.clear();
                adapter.notifyDataSetChanged();

            } else {
                opt = "up";
                int index = data.size() - 1;
                if (index < 0) {
                    lastId = 0;
                } else {
                    lastId = data.get(index).id;
                }
            }
            accountController.getGollectionList(category, lastId, opt, 10, new TaskListener<List<BaseSearch>>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskSuccess(List<BaseSearch> baseSearches) {
                    // A null result is treated as no items; the adapter is still notified and the
                    // empty label updated.
                    if (baseSearches != null) {
                        data.addAll(baseSearches);
                    }
                    adapter.notifyDataSetChanged();
                    if (data.size() == 0) {
                        tv_nocollection.setVisibility(View.VISIBLE);
                    } else {
                        tv_nocollection.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTaskFaild(int errorCode, String reason) {
                    // On failure data is left as it was, which after a refresh means empty.
                    UIUtils.toast(reason);
                }

                @Override
                public void onTaskFinish() {
                    // loadMoreFinish is called only for load-more requests, while the refresh
                    // spinner is stopped after every request, successful or not.
                    if (!refresh) {
                        listView.loadMoreFinish();
                    }
                    layout_refresh.setRefreshing(false);
                }
            });
        }

        @Override
        public void onLoadMore() {
            loadData(false);
        }

        @Override
        public void onRefresh() {
            loadData(true);
        }
    }
}
