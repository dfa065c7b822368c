/*
 * Binds a list of Job objects to list rows showing the job name, years of experience, pay range
 * and date, and reuses inflated rows through a ViewHolder kept in each row's tag.
 */
package com.sysavex.doctor.ui.discover.talentexchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.Job;

import java.util.ArrayList;
import java.util.List;

public class AllPostAdapter extends BaseAdapter {

	private Context context;
	private List<Job> datas;

	public AllPostAdapter(Context context, List<Job> datas) {
		this.context = context;
		// A null list is replaced by an empty one so getCount returns 0. A non-null list is kept
		// by reference, so the caller's later changes appear after notifyDataSetChanged.
		if (datas != null) {
			this.datas = datas;
		} else {
			this.datas = new ArrayList<Job>();
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only once. Recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_all_post, null);
			holder = new ViewHolder();
			holder.tv_profession = (TextView) convertView
					.findViewById(R.id.tv_profession);
			holder.tv_payment = (TextView) convertView
					.findViewById(R.id.tv_payment);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_experience = (TextView) convertView
					.findViewById(R.id.tv_experience);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Job job = datas.get(position);

		holder.tv_profession.setText(job.getJobname());
		// For example, experience_start 1 and experience_end 3 show "1-3年", and pay_small 5 with
		// pay_big 8 shows "5K-8K".
		holder.tv_experience.setText(job.experience_start + "-"
				+ job.experience_end + "年");
		holder.tv_payment.setText(job.pay_small + "K-" + job.pay_big + "K");
		holder.tv_date.setText(job.getDate());

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_profession;
		private TextView tv_payment;
		private TextView tv_date;
		private TextView tv_experience;
	}

}
