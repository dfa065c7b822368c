/*
 * Lists the online courses from the watch history held statically by WatchHistoryActivity. A
 * no-history label is shown when there are none, and tapping a course opens the video player with
 * its id.
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.college.adapter.OnlineCourseAdapter;
import com.sysavex.doctor.ui.college.collegenew.OnlineVideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryCourseFragment  extends BaseFragment {
	private ListView lv_history;
	private TextView tv_nohistory;
	private List<BaseSearch> datas;
	private OnlineCourseAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history_course,null);	
		lv_history = (ListView) view.findViewById(R.id.lv_history);
		tv_nohistory = (TextView) view.findViewById(R.id.tv_nohistory);
		// A non-null course list is used directly, not copied, so this adapter shares the list
		// object held in WatchHistoryActivity.watchHistoryList. A null list is replaced by an
		// empty one.
		if(WatchHistoryActivity.watchHistoryList.onlineCourses!=null){
			datas = WatchHistoryActivity.watchHistoryList.onlineCourses;
			if(datas.size()==0){
				tv_nohistory.setVisibility(View.VISIBLE);
			}else{
				tv_nohistory.setVisibility(View.GONE);
			}
			
		}else{
			datas = new ArrayList<BaseSearch>();
			tv_nohistory.setVisibility(View.VISIBLE);
		}
		adapter = new OnlineCourseAdapter(getAttachedActivity(), datas, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OnlineVideoPlayActivity.class);
				// The cast needs the clicked view's tag to be an Integer row position. For
				// example, tag 2 sends the id of datas.get(2) as the "id" extra.
				int pos = (int) v.getTag();
				int course_id = datas.get(pos).id;
				intent.putExtra("id", course_id);
				startActivity(intent);
			}
		});
		
		lv_history.setAdapter(adapter);
		return view;
	}
}
