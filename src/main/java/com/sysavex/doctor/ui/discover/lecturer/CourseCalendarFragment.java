/*
 * Shows the current lecturer's online courses in a list, read from the static lecturer held by
 * LecturerIntroduceActivity, and opens the video player for a tapped course. The empty-result
 * label appears only when that course list exists but has no items.
 */
package com.sysavex.doctor.ui.discover.lecturer;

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

import java.util.List;

/**
 * 讲师课程
 */
public class CourseCalendarFragment extends BaseFragment {

	private ListView lv;
	private List<BaseSearch> datas;
	private OnlineCourseAdapter adapter;
	private TextView tv_no_result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_couse_clendar, null);
		lv = (ListView) view.findViewById(R.id.lv);
		tv_no_result = (TextView) view.findViewById(R.id.tv_no_result);

		if(LecturerIntroduceActivity.mlecturer.onlineCourses != null){
			// The fragment uses the lecturer's own list object here rather than a copy.
			datas = LecturerIntroduceActivity.mlecturer.onlineCourses;
			if (datas.size() == 0){
				tv_no_result.setVisibility(View.VISIBLE);
			}
		}

		adapter = new OnlineCourseAdapter(getAttachedActivity(), datas, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OnlineVideoPlayActivity.class);
				// The adapter stores the row position in the clicked view's tag, which indexes
				// datas to find the course id passed as the "id" extra.
				int pos = (int) v.getTag();
				int course_id = datas.get(pos).id;
				intent.putExtra("id", course_id);
				startActivity(intent);
			}
		});
		lv.setAdapter(adapter);
		return view;
	}
}
