/*
 * Binds Job objects to list rows with a picture, name, pay, company, place, experience and date.
 * The job name and company can have a search keyword colored. The picture is loaded through the
 * shared Universal Image Loader instance with document image options. Rows are reused through a
 * ViewHolder kept in each row's tag. The keyword comes from setKeyWord and is applied whenever
 * getView binds a row.
 */
package com.sysavex.doctor.ui.discover.talentexchange.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.Job;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TalentExchangeAdapter extends BaseAdapter {

	private Context context;
	private List<Job> jobs;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Both colors are resolved from resources once, in the constructor, and reused for every row.
	 */
	private int keyword_color;
	private int default_color;
	private String keyWord;

	public TalentExchangeAdapter(Context context, List<Job> jobs) {
		this.context = context;
		imageLoader = ImageLoadHelper.getImageLoader();
		options = ImageLoadHelper.createDocumentImageOptions();
		keyword_color = context.getResources().getColor(R.color.blue);
		default_color = context.getResources().getColor(R.color.play_title_6);

		// A null list becomes an empty list, so getCount returns 0 instead of throwing.
		if (jobs != null) {
			this.jobs = jobs;
		} else {
			this.jobs = new ArrayList<Job>();
		}
	}

	@Override
	public int getCount() {
		return jobs.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_talent_exchange, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_profession = (TextView) convertView
					.findViewById(R.id.tv_profession);
			holder.tv_payment = (TextView) convertView
					.findViewById(R.id.tv_payment);
			holder.tv_hospital = (TextView) convertView
					.findViewById(R.id.tv_hospital);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
			holder.tv_experience = (TextView) convertView
					.findViewById(R.id.tv_experience);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Job job = jobs.get(position);
		// Loads job.pic into the row's image view with the options built in the constructor.
		imageLoader.displayImage(job.pic, holder.iv, options);
		holder.tv_profession.setText(job.getJobname());
		holder.tv_experience.setText(job.experience_start + "-"
				+ job.experience_end + "年");
		holder.tv_payment.setText(job.pay_small + "K-" + job.pay_big + "K");
		holder.tv_hospital.setText(job.getCompany());
		holder.tv_site.setText(job.getPlace());
		// introduced_time is shown in the month-day form that TimeFormatUtils produces.
		holder.tv_date.setText(TimeFormatUtils.monthDayFormat(job.introduced_time));

		// These calls replace the plain text set above for the name and company with a copy that
		// has the keyword colored, when a keyword is set.
		setColor(holder.tv_profession, job.getJobname(), keyWord);
		setColor(holder.tv_hospital, job.getCompany(), keyWord);

		return convertView;
	}

	/**
	 * Colors only the first occurrence of keyword in content. An empty or null content or keyword
	 * falls back to plain text. If the keyword is not found, indexOf returns -1, no branch
	 * matches, and the builder is shown with no spans.
	 */
	private void setColor(TextView view, String content, String keyword) {
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(keyword)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(keyword_color);
			ForegroundColorSpan defaultSpan = new ForegroundColorSpan(default_color);
			// 关键字在整个字符串中的开始位置
			int start_pos = content.indexOf(keyword);
			int key_length = keyword.length();
			int length = content.length();
			LogUtils.d("key", start_pos + "---->key"+key_length+"----->总"+length);
			// A full match colors the whole string. A match at the start colors only the keyword
			// and leaves the rest in the view's own color.
			if (start_pos == 0 && key_length == length) {
				builder.setSpan(blueSpan, 0, length,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (start_pos == 0) {
				builder.setSpan(blueSpan, 0, key_length,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (start_pos > 0) {
				builder.setSpan(defaultSpan, 0, start_pos,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				builder.setSpan(blueSpan, start_pos, start_pos + key_length,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				builder.setSpan(defaultSpan, start_pos + key_length, length,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			view.setText(builder);
		} else {
			view.setText(content);
		}
	}public void setKeyWord(String keyWord){
		// The keyword is read on each getView, so rows already on screen change only after
		// notifyDataSetChanged. A null or empty keyword turns highlighting off.
		this.keyWord = keyWord;
	}

	private class ViewHolder {
		private TextView tv_profession;
		private TextView tv_payment;
		private TextView tv_hospital;
		private ImageView iv;
		private TextView tv_date;
		private TextView tv_site;
		private TextView tv_experience;
	}

}
