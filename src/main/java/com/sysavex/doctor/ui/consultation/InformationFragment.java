/*
 * Shows one list that mixes a literature section with a paged news feed, both kept in
 * baseSearchList, which InforAdapter renders. onCreateView wires the views, then loadData fetches
 * literature. When that request finishes, with or without success, loadNews(true) appends a news
 * header and the first news page. Scrolling to the end calls loadNews(false) for older news, and a
 * swipe refresh drops the news rows and runs loadData again. Taps on rows, the search icon and
 * tv_more all arrive in onClick, which reads row positions from view tags that the adapter sets.
 */
package com.sysavex.doctor.ui.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.widget.LoadMoreListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.InformationController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.News;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.college.SearchActivity;
import com.sysavex.doctor.ui.consultation.adapter.InforAdapter;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class InformationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    /**
     * Shared controller instance; all list data comes back through its TaskListener callbacks.
     */
    private InformationController informationController = InformationController.getInstance();

    private InforAdapter inforAdapter;

    /**
     * Backing list created here and held by reference in InforAdapter, so every change to it must
     * be followed by notifyDataSetChanged. It holds a literature header, up to three Article rows,
     * a news header and News rows, in that order.
     */
    private List<BaseSearch> baseSearchList;

    private LoadMoreListView newslistView;

    /**
     * News items loaded so far, also present in baseSearchList; kept apart so they can be removed
     * as a group and so paging can find the smallest aid.
     */
    private List<News> newsList;

    /** The news header last added, dropped with the news below it on a refresh. */
    private BaseSearch newsTitle;

    private View view;
    private SwipeRefreshLayout layout_refresh;
    private ImageView iv_jumpsearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before loadData because the load callbacks use baseSearchList, newsList
        // and inforAdapter, which initView creates.
        view = inflater.inflate(R.layout.fragment_information, null);
        iv_jumpsearch = (ImageView) view.findViewById(R.id.iv_jumpsearch);
        iv_jumpsearch.setOnClickListener(this);
        layout_refresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);
        layout_refresh.setColorSchemeResources(R.color.center);
        layout_refresh.setProgressBackgroundColor(android.R.color.white);
        layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
        initView(view);
        loadData();
        return view;
    }

    /**
     * Asks the controller for five news items. A refresh sends aid 0 with opt "down"; paging sends
     * the smallest loaded aid with opt "up". Results are appended to both newsList and
     * baseSearchList.
     */
    private void loadNews(final boolean refresh) {
        int aid = 0;
        String opt = "";
        if (refresh) {
            aid = 0;
            // Takes the current news rows out of the shared list so the fresh page is not shown
            // beside them.
            baseSearchList.removeAll(newsList);
            opt = "down";
        } else {
            // Page older news starting from the smallest aid loaded so far
            if (newsList.size() == 0) {
                // With nothing loaded yet, paging starts from aid 1.
                aid = 1;
            } else {
                aid = newsList.get(0).aid;
                // Linear scan for the minimum: loaded aids 12, 9, 15 give 9, which becomes the
                // paging cursor.
                for (int i = 1; i < newsList.size(); i++) {
                    if (aid > newsList.get(i).aid) {
                        aid = newsList.get(i).aid;
                    }
                }
            }
            opt = "up";
        }
        informationController.loadNewsList(aid, opt, 5, "", new TaskListener<List<News>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<News> newses) {
                // Toasts only when a page comes back empty after earlier news exists, so an empty
                // first load stays silent.
                if (newses.size() == 0 && newsList.size() > 0) {
                    UIUtils.toast("没有更多数据!");
                }
                newsList.addAll(newses);
                // The header is added only on refresh and before the news, so it sits directly
                // above the first news row; its reference is kept so onRefresh can remove it.
                if (refresh) {
                    BaseSearch baseSearch = new BaseSearch("新闻", 6);
                    baseSearch.title_type=3;
                    baseSearchList.add(baseSearch);
                    newsTitle = baseSearch;
                }
                baseSearchList.addAll(newses);
                inforAdapter.notifyDataSetChanged();
                LogUtils.d("首页新闻", newses.size() + "个数");
            }

            @Override
            public void onTaskFaild(int error_no, String msg) {
                LogUtils.d("devlog 首页新闻", msg);
            }

            @Override
            public void onTaskFinish() {

                // Runs after success or failure, so both the load-more footer and the swipe
                // spinner are stopped either way.
                newslistView.loadMoreFinish();
                layout_refresh.setRefreshing(false);
            }
        });
    }

    /**
     * On success, rebuilds the head of the list as a literature header (title_type 5) followed by
     * at most the first three articles, and passes that count to the adapter for its divider
     * logic. A null result leaves the list as it was.
     */
    private void loadData() {
        informationController.loadLiterature(new TaskListener<List<Article>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Article> articles) {
                if (articles != null) {
                    baseSearchList.clear();
                    BaseSearch baseSearch = new BaseSearch("指南 | 文献", 6);
                    baseSearch.title_type = 5;
                    baseSearchList.add(baseSearch);
                    // Example: five articles give the header plus articles 0 to 2 and
                    // setGuide_cound(3); two articles give both and setGuide_cound(2).
                    if (articles.size() <=3) {
                        baseSearchList.addAll(articles);
                        inforAdapter.setGuide_cound(articles.size());
                    } else {
                        baseSearchList.add(articles.get(0));
                        baseSearchList.add(articles.get(1));
                        baseSearchList.add(articles.get(2));
                        inforAdapter.setGuide_cound(3);
                    }
                    inforAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onTaskFaild(int error_no, String msg) {
                LogUtils.d("devlog 首页文献", msg);
            }

            @Override
            public void onTaskFinish() {
                // News is chained here instead of being requested alongside, so the news header
                // and rows are appended after the literature rows, including when the literature
                // request fails.
                loadNews(true);
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        baseSearchList = new ArrayList<BaseSearch>();
        newsList = new ArrayList<News>();
        newslistView = (LoadMoreListView) view.findViewById(R.id.list_news);
        // The adapter gets this fragment as its click listener, so row, header and tv_more clicks
        // come back to onClick.
        inforAdapter = new InforAdapter(baseSearchList,getAttachedActivity(),this);
        newslistView.setAdapter(inforAdapter);
        // Enables the footer; each load-more fetches the next older page through loadNews(false).
        newslistView.setLoadMore(true);
        newslistView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNews(false);
            }
        });
    }
    @Override
    public void onClick(View v ) {
        switch (v.getId()){
            case R.id.iv_jumpsearch:
                Intent intent =  new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.tv_more:
                Intent documentListIntent =  new Intent(getActivity(), DocumentListActivity.class);
                startActivity(documentListIntent);
                break;
            case R.id.ll_article:
               // The adapter tags each row layout with its index in baseSearchList, so the same
               // index reads the tapped item back.
               int position = (Integer) v.getTag();
                Article article = (Article) baseSearchList.get(position);
                Intent articleIntent = new Intent(getActivity(), ArticleGuideDetailActivity.class);
                articleIntent.putExtra("id", article.id);

                // An article_type of "1" opens the detail screen with type 5 and any other value
                // with type 4. equals is called on article_type, so it must be non-null.
                if (article.article_type.equals("1")) {
                    articleIntent.putExtra("type", 5);
                } else {
                    articleIntent.putExtra("type", 4);
                }
                startActivity(articleIntent);
                break;
            case R.id.ll_new:
               int newsPosition = (Integer) v.getTag();
                BaseSearch baseSearch = baseSearchList.get(newsPosition);
                Intent newsIntent = new Intent(getActivity(), ArticleGuideDetailActivity.class);
                newsIntent.putExtra("id", baseSearch.id);
                // News detail always opens with type 3 and the row's id.
                newsIntent.putExtra("type", 3);
                startActivity(newsIntent);
                break;
        }

    }

    /**
     * The old news rows and their header are dropped and newsList is cleared first, so later
     * paging computes its aid from fresh results only. loadData then rebuilds the whole list, or,
     * if the literature request fails, keeps the article rows and adds the fresh news after them.
     */
    @Override
    public void onRefresh() {
        baseSearchList.remove(newsTitle);
        baseSearchList.removeAll(newsList);
        inforAdapter.notifyDataSetChanged();
        newsList.clear();
        loadData();
    }
}
