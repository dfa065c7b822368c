/*
 * Shows guides split into category tabs, with one ViewPager page per
 * InformationController.InformationCategory value. Each page has its own pull-to-refresh,
 * load-more list. onCreate captures the categories, and onCreateView builds a Page and its view
 * for each category in the same order. SmartTabLayout labels the tabs through createTabView using
 * that same order. The first page loads in onActivityCreated, and each other page loads the first
 * time it is selected while empty. Each Page requests five guides at a time from getGuideList for
 * its category, and a tap opens ArticleGuideDetailActivity as type 4.
 */
package com.sysavex.doctor.ui.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.LoadMoreListView;
import com.android.widget.smarttab.SmartTabLayout;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.InformationController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.ViewPageAdapter;
import com.sysavex.doctor.ui.consultation.adapter.GuideAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 指南列表
 */
public class GuidesFragment extends BaseFragment implements SmartTabLayout.TabProvider, ViewPager.OnPageChangeListener  {
    private SmartTabLayout tab;
    private ViewPager viewPager;

    private InformationController informationController = InformationController.getInstance();
    /**
     * Indexed by tab position. The tab labels and the pages list both follow this array's order.
     */
    private InformationController.InformationCategory[] categories;
    /**
     * Fixed tab width, computed once when the fragment object is created.
     */
    private int tabWidth = UIUtils.dp2px(100);
    /**
     * Runs parallel to categories: pages.get(i) owns the view at pager position i.
     */
    private List<Page> pages = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categories = InformationController.InformationCategory.values();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_literaturelist, container, false);

        tab = (SmartTabLayout) ret.findViewById(R.id.tab);
        tab.setDefaultTabTextColor(getResources().getColorStateList(R.color.color_blue_gray_text));
        tab.setCustomTabView(this);

        viewPager = (ViewPager) ret.findViewById(R.id.viewPager);
        // The adapter is set before tab.setViewPager, so the tab strip can build one tab per page.
        viewPager.setAdapter(new ViewPageAdapter(createPages()));
        tab.setViewPager(viewPager);

        // Registered on the tab layout, which forwards pager events to this fragment.
        tab.setOnPageChangeListener(this);

        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the first page is loaded up front; onPageSelected loads the others lazily.
        if (pages.size() > 0) {
            pages.get(0).loadData(true);
        }
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        TextView ret = new TextView(getActivity());
        // The label comes from the category at the same position, so labels line up with the pages
        // built by createPages.
        ret.setText(categories[position].getName());
        ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ret.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        ret.setGravity(Gravity.CENTER);
        ret.setTextColor(getResources().getColorStateList(R.color.color_blue_gray_tab));
        return ret;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Page page = pages.get(position);
        // Loads only when the page holds no rows, so a page that already has data keeps it when
        // revisited. A page whose last reply was empty tries again each time it is selected.
        if (page.getData().size() == 0) {
            page.loadData(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private List<View> createPages() {
        List<View> ret = new ArrayList<>();

        for (InformationController.InformationCategory c : categories) {
            Page page = new Page();
            pages.add(page);
            ret.add(page.createPageView(c, getAttachedActivity()));
        }

        return ret;
    }

	/**
	 * Holds one tab's state: its view, list, adapter, data and the category used in requests. As
	 * an inner class it uses the fragment's informationController, startActivity and
	 * getAttachedActivity.
	 */
	class Page implements LoadMoreListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
        public static final int PAGE_SIZE = 5;

        private View contentView;
        private SwipeRefreshLayout layout_refresh;
        private LoadMoreListView lv_list;
        private GuideAdapter adapter;
        private View layout_noData;

        private List<Article> datas = new ArrayList<>();
        private InformationController.InformationCategory category;

        public View createPageView(final InformationController.InformationCategory category, Context context) {
            this.category = category;

            // The view is inflated only once. Later calls only update category and return the same
            // view.
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.layout_view_page, null);
                layout_refresh = (SwipeRefreshLayout) contentView.findViewById(R.id.layout_refresh);
                lv_list = (LoadMoreListView) contentView.findViewById(R.id.lv_list);
                layout_noData = contentView.findViewById(R.id.layout_noData);

                lv_list.setLoadMore(true);

                layout_refresh.setColorSchemeResources(R.color.center);
                layout_refresh.setProgressBackgroundColor(android.R.color.white);
                layout_refresh.setSize(SwipeRefreshLayout.DEFAULT); // 大小2种
                layout_refresh.setOnRefreshListener(this);
                lv_list.setOnLoadMoreListener(this);

                adapter = new GuideAdapter(context, datas, this);
                lv_list.setAdapter(adapter);
            }

            return contentView;
        }

        public List<Article> getData() {
            return datas;
        }

        @Override
        public void onRefresh() {
            loadData(true);
        }

        @Override
        public void onLoadMore() {
            loadData(false);
        }

        public void loadData(final boolean refresh) {
            int id = 0;
            String opt = "";

            // A refresh clears the rows first, so the reply replaces them, and sends id 0 with
            // "down".
            if (refresh) {
                id = 0;
                datas.clear();
                adapter.notifyDataSetChanged();
                opt = "down";
            } else {
                // Same cursor rule as the literature list: the smallest held id, so ids 7, 3 and 5
                // give 3. An empty list sends 1.
                if (datas.size() == 0) {
                    id = 1;
                } else {
                    id = datas.get(0).id;
                    for (int i = 1; i < datas.size(); i++) {
                        if (id > datas.get(i).id) {
                            id = datas.get(i).id;
                        }
                    }
                }
                opt = "up";
            }
            // The category id is sent as a string, together with the cursor, the direction and a
            // page size of five.
            informationController.getGuideList(String.valueOf(category.getId()), id, opt, PAGE_SIZE, "", new TaskListener<List<Article>>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskSuccess(List<Article> articles) {
                    datas.addAll(articles);

                    // adapter is set by createPageView; the check skips the refresh if that method
                    // has not run.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTaskFinish() {
                    // The load-more footer is reset only after a load-more request, while the
                    // refresh spinner is always stopped.
                    if (!refresh) {
                        lv_list.loadMoreFinish();
                    }
                    layout_refresh.setRefreshing(false);
                }

                @Override
                public void onTaskFaild(int errorCode, String reason) {

                }
            });
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int pos;
            switch (id) {
                case R.id.ll_article:
                    // The position comes from the tag on the tapped view, and is read only in the
                    // ll_article case.
                    pos = (int) v.getTag();
                    Article guide = datas.get(pos);
                    UIUtils.toast("");
                    Intent intent = new Intent(getAttachedActivity(), ArticleGuideDetailActivity.class);
                    intent.putExtra("id", guide.id);
                    // Type 4 makes the detail page use the guide title and append the user's token
                    // when one is logged in.
                    intent.putExtra("type", 4);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    }
}
