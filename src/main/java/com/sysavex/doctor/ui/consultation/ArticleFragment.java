/*
 * Shows a literature list with pull-to-refresh and load-more, fetched in pages of five from
 * InformationController.getArticleList. Creating the view and pulling to refresh call
 * loadData(true), which clears the list and requests from id 0 with "down". The load-more footer
 * calls loadData(false), which requests "up" from the smallest id already held. Results are
 * appended to datas, which ArticleAdapter displays. Tapping an item's ll_article view opens
 * ArticleGuideDetailActivity as type 5.
 */
package com.sysavex.doctor.ui.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.widget.LoadMoreListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.InformationController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.ui.consultation.adapter.ArticleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 文献列表
 */
public class ArticleFragment extends Fragment implements LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Number of articles requested from the server on each call.
	 */
	private static final int SIZE = 5;

	private SwipeRefreshLayout layout_refresh;
	private LoadMoreListView listView;

	private InformationController informationController = InformationController.getInstance();
	/**
	 * Mutated in place rather than replaced. The adapter is built from this list and is refreshed
	 * with notifyDataSetChanged after each change.
	 */
	private List<Article> datas;
	//没有数据页面
	private View layout_noData;
	private ArticleAdapter adapter;

	public ArticleFragment() {
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_entry_required, container, false);

		layout_noData = view.findViewById(R.id.layout_noData);
		layout_refresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
		listView = (LoadMoreListView) view.findViewById(R.id.lv_list);

		layout_refresh.setColorSchemeResources(R.color.center);
		layout_refresh.setProgressBackgroundColor(android.R.color.white);
		layout_refresh.setSize(SwipeRefreshLayout.DEFAULT); // 大小2种
		layout_refresh.setOnRefreshListener(this);

		listView.setLoadMore(true);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);

		datas = new ArrayList<>();
		// The fragment is passed in as the item click listener. onClick expects the clicked view's
		// tag to hold an Integer list position.
		adapter = new ArticleAdapter(getActivity(), datas, this);
		listView.setAdapter(adapter);

		loadData(true);

		return view;
	}

	//加载数据
	private void loadData(final boolean refresh) {
		int id;
		String opt;
		// A refresh empties the list before the request is sent, so the reply replaces the old
		// rows instead of adding to them.
		if (refresh) {
			id = 0;
			datas.clear();
			adapter.notifyDataSetChanged();
			opt = "down";
		} else {
			// The load-more cursor is the minimum id currently held. For example, ids 12, 9 and 15
			// give 9. An empty list falls back to 1.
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
		informationController.getArticleList(id, opt, SIZE, "", new TaskListener<List<Article>>() {
			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskSuccess(List<Article> articles) {
				datas.addAll(articles);
				// This check runs after appending, so the no-data view appears only when no
				// articles are held at all. An empty load-more page does not trigger it when rows
				// already exist.
				if (datas.size() == 0) {
					layout_noData.setVisibility(View.VISIBLE);
					layout_refresh.setVisibility(View.GONE);
				} else {
					layout_noData.setVisibility(View.GONE);
					layout_refresh.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTaskFinish() {
				// Stops the refresh spinner. The load-more footer is reset only for non-refresh
				// loads, since those are the loads the footer started.
				layout_refresh.setRefreshing(false);
				if (!refresh) {
					listView.loadMoreFinish();
				}
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Casts the tag to an Integer position for every clicked view, before the id switch runs.
		int pos = (int) v.getTag();
		switch (id) {
			case R.id.ll_article:
				Article article = datas.get(pos);
				Intent intent = new Intent(getActivity(), ArticleGuideDetailActivity.class);
				intent.putExtra("id", article.id);
				// Type 5 makes the detail page use the literature title and build its url from
				// articleDetail2.
				intent.putExtra("type", 5);
				startActivity(intent);
				break;
			default:
				break;
		}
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
