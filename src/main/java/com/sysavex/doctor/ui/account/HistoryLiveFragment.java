/*
 * Shows past live sessions from WatchHistoryActivity's static history, with a no-history label
 * when the list is null or empty. The fragment itself is the adapter's click listener. A click on
 * an ll_play view reads the row position from the view's tag and opens HistoryVideoActivity or
 * PlayDetailActivity, depending on the item type, passing that item's id.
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
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.college.HistoryVideoActivity;
import com.sysavex.doctor.ui.college.adapter.ExpertPlayAdapter;
import com.sysavex.doctor.ui.college.collegenew.PlayDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryLiveFragment  extends BaseFragment implements View.OnClickListener {
	private ListView lv_history;
	private TextView tv_nohistory;
	private List<BaseSearch> datas;
	private ExpertPlayAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history_live,null);
		lv_history = (ListView) view.findViewById(R.id.lv_history);
		tv_nohistory = (TextView) view.findViewById(R.id.tv_nohistory);
		// Entries are copied into a new list, so adding to or removing from the shared history
		// later does not change this adapter's rows.
		datas = new ArrayList<BaseSearch>();
		if(WatchHistoryActivity.watchHistoryList.lives!=null){
			datas.addAll(WatchHistoryActivity.watchHistoryList.lives);
			if(datas.size()==0){
				tv_nohistory.setVisibility(View.VISIBLE);
			}else{
				tv_nohistory.setVisibility(View.GONE);
			}
		}else{
			tv_nohistory.setVisibility(View.VISIBLE);
		}
		
		
		 // Passing this fragment as the listener routes row clicks to onClick below.
		 adapter = new ExpertPlayAdapter(getAttachedActivity(), this,datas);
		lv_history.setAdapter(adapter);
		return view;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_play:
			// The cast needs the adapter to tag the ll_play view with an Integer row position.
			int position = (int) v.getTag();
			// An itme_type of 1 opens the recorded-video screen with Constant.OLD; any other value
			// opens the detail screen with Constant.ADVANCE.
			if(datas.get(position).itme_type==1){
				Intent intent = new Intent(getActivity(), HistoryVideoActivity.class);
				intent.putExtra("play_type", Constant.OLD);
				intent.putExtra("id", datas.get(position).id);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), PlayDetailActivity.class);
				intent.putExtra("play_type", Constant.ADVANCE);
				intent.putExtra("id", datas.get(position).id);
				startActivity(intent);
			}
			break;
		}
	}
}
