/*
 * Builds the discover tab and routes taps on it to other screens. onCreateView inflates
 * fragment_discover, looks up the search icon and three entry rows, and registers the fragment
 * itself as their click listener. onClick then chooses the target activity from the clicked view's
 * id and starts it.
 */
package com.sysavex.doctor.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysavex.doctor.R;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.college.SearchActivity;
import com.sysavex.doctor.ui.discover.cultivate.CultivateActivity;
import com.sysavex.doctor.ui.discover.lecturer.LecturerActivity;
import com.sysavex.doctor.ui.discover.talentexchange.TalentExchangeActivity;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {
  private  View actionBarView;
  private LinearLayout ll_lecturer,ll_cultivate,ll_talent_exchange;//跳转到讲师方 ,跳转到培养方,人才交换
  private ImageView iv_jumpsearch;//跳转到搜索界面

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root's layout_* attributes are not resolved against the
		// container. The fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_discover, null);
		//Find
		actionBarView = view.findViewById(R.id.actionBarView);
		ll_lecturer = (LinearLayout)view.findViewById(R.id.ll_lecturer) ;
		ll_cultivate = (LinearLayout)view.findViewById(R.id.ll_cultivate ) ;
		ll_talent_exchange = (LinearLayout)view.findViewById(R.id.ll_talent_exchange );
		iv_jumpsearch = (ImageView)view.findViewById(R.id.iv_jumpsearch);
		iv_jumpsearch.setOnClickListener(this);
		ll_lecturer.setOnClickListener(this);
		ll_cultivate.setOnClickListener(this);
		ll_talent_exchange.setOnClickListener(this);
		return view;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		// Search is the only target that gets an extra, with "type" set to 1. It also builds its
		// intent from getActivity(), while the other cases use getAttachedActivity() from
		// BaseFragment.
		case R.id.iv_jumpsearch:
			//执行跳转到搜索
			Intent intent = new Intent(getActivity(),SearchActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.ll_lecturer:
			Intent itJumpLecture = new Intent(getAttachedActivity(),LecturerActivity.class);
			startActivity(itJumpLecture);
			break;
		case R.id.ll_cultivate:
			Intent itJumpCultivate = new Intent(getAttachedActivity(),CultivateActivity.class);
			startActivity(itJumpCultivate);
			break;
		case R.id.ll_talent_exchange:
			Intent itJumpTalentExchange = new Intent(getAttachedActivity(),TalentExchangeActivity.class);
			startActivity(itJumpTalentExchange);
			break;
		// No other id reaches this listener, because only the four views registered in
		// onCreateView use it.
		default:
			break;
		}
	}
}
