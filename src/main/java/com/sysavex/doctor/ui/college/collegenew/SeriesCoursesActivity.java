/*
 * Shows the series-course list in a grid with pull-to-refresh, and opens a series when its cell is
 * tapped. onCreate wires the views and binds the adapter to the shared datas list, then calls
 * loadData. loadData asks CourseController for a page of series and appends the results to that
 * list. onTaskFinish then stops the spinner and shows either the grid or the empty-state text.
 * Swiping down calls onRefresh, which repeats the cleared load.
 */
package com.sysavex.doctor.ui.college.collegenew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.SeriesList;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.college.adapter.SeriesCoursesAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列课程页面
 * 
 */
public class SeriesCoursesActivity extends BaseActivity implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{
	private SwipeRefreshLayout layout_refresh; // 刷新套件
	private GridView gridView;
	private SeriesCoursesAdapter adapter;
	/**
	 * The adapter is built on this same list object, so any addAll or clear followed by
	 * notifyDataSetChanged redraws the grid.
	 */
	private List<SeriesList>datas;
	private TextView layout_noData;
	private CourseController courseController = CourseController.getInstance();
	/**
	 * Page size sent with every seriesCourseList request.
	 */
	private int SIZE=100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_series_courses);
		layout_noData =(TextView) findViewById(R.id.layout_noData);
		setTitle("系列课程");
		layout_refresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		layout_refresh.setOnRefreshListener(this);
		layout_refresh.setColorSchemeResources(R.color.center);
		layout_refresh.setProgressBackgroundColor(android.R.color.white);
		layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
		gridView = (GridView)findViewById(R.id.gridList);
		gridView.setOnItemClickListener(this);
		datas=new ArrayList<SeriesList>();
		adapter = new SeriesCoursesAdapter(datas, this);
		gridView.setAdapter(adapter);
		// The first load runs as a refresh, so it starts from an empty list.
		loadData(true);
	}
	 
	/**
	 * Builds the cursor for seriesCourseList: refresh sends "down" with the largest cs_id,
	 * otherwise "up" with the smallest, and id 0 when the list is empty.
	 */
	private void loadData(boolean refresh){
		String opt;
		int id;
		if(refresh){
			opt="down";
			// The list is emptied and redrawn first, so the grid blanks while the request runs and
			// the scan below sees size 0, which makes the cursor 0.
			datas.clear();
			adapter.notifyDataSetChanged();
			if(datas.size()==0)
				id=0;
			else{
				id=datas.get(0).cs_id;
				for (int i = 1; i < datas.size(); i++) {
					if(id<datas.get(i).cs_id)
						id=datas.get(i).cs_id;
				}
			}
			
		}else{
			opt="up";
			// For example, loaded ids 7, 3, 9 give a cursor of 3 with "up".
			if(datas.size()==0)
				id=0;
			else{
				id=datas.get(0).cs_id;
				for (int i = 1; i < datas.size(); i++) {
					if(id>datas.get(i).cs_id)
						id=datas.get(i).cs_id;
				}
			}
			 
		}
		courseController.seriesCourseList(id, opt, SIZE, new TaskListener<List<SeriesList>>() {

					@Override
					public void onTaskStart() {
					}

	                @Override
					 public void onTaskSuccess(List<SeriesList> data) {		
						// Results are appended, not replacing the list, so a refresh relies on the
						// clear above to avoid duplicates.
						datas.addAll(data);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onTaskFaild(int errorCode, String reason) {
						UIUtils.toast(reason);
					}

					@Override
					public void onTaskFinish() {
						// onTaskFinish runs after both success and failure, so the spinner always
						// stops and the empty view always matches the list size.
						layout_refresh.setRefreshing(false);
						if(datas.size()>0){
							layout_noData.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
						}else{
							layout_noData.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
						}
							
							 
					}
				});
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent =new Intent(SeriesCoursesActivity.this, SeriesCourseListActivity.class);
		// The next screen reads the series id and title from these extras.
		intent.putExtra("cs_id", datas.get(position).cs_id);
		intent.putExtra("title", datas.get(position).title);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		loadData(true);
		
	}
}
