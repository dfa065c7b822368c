/*
 * Shows the full details of one job posting. onCreateView inflates the layout, binds ten text
 * views, reads the Job serialized under "JOB" from the arguments and requests its details from
 * FindController by jid. The argument Job supplies only the id; every displayed value comes from
 * the fetched Job, formatted into its text view. A failed request shows the reason in a toast and
 * leaves the views blank.
 */
package com.sysavex.doctor.ui.discover.talentexchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.FindController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Job;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.utils.UIUtils;

/**
 *人才交流详情大Fragment
 */
public class PostDetailFragment extends BaseFragment {

	private TextView tv_profession;
	private TextView tv_date;
	private TextView tv_hospital;
	private TextView tv_payment;
	private TextView tv_experience;
	private TextView tv_education;
	private TextView tv_population;
	private TextView tv_contact_way;
	private TextView tv_duty;
	private TextView tv_askfor;
	private Job job;
	private Bundle jobBundle;
	private FindController findController=FindController.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_post_detail, null);
		initView(view);
		// Requires a Job under "JOB" in the arguments, because job.jid is read right after.
		jobBundle = getArguments();
		if(jobBundle!=null){
			job=(Job) jobBundle.getSerializable("JOB");
		}
		if(String.valueOf(job.jid)!=null){
			findController.getJobDetail(job.jid+"", new TaskListener<Job>() {
				
				@Override
				public void onTaskStart() {
					
				}
				
				@Override
				public void onTaskSuccess(Job job) {
					if(job!=null){
						tv_profession.setText(job.getJobname());
						// Shows the date followed by a space and the suffix 发布.
						tv_date.setText(job.getDate()+" "+"发布");
						tv_hospital.setText(job.getCompany());
						// Shows the salary range in thousands, so pay_small 8 and pay_big 12 give
						// "8K-12K".
						tv_payment.setText(job.pay_small+"K"+"-"+job.pay_big+"K");
						// experience_start 1 and experience_end 3 give "1-3年".
						tv_experience.setText(job.experience_start+"-"+job.experience_end+"年");
						tv_education.setText(job.getQualifications());
						tv_population.setText(job.recruitment+"人");
						// The email and the work address share one view, on separate lines split
						// by a newline.
						tv_contact_way.setText("简历投递至邮箱："+job.getEmail()+"\n上班地址："+job.getAddress());
						tv_duty.setText(job.getResponsibilities());
						tv_askfor.setText(job.getEligibility());
					}
				}
				
				@Override
				public void onTaskFinish() {
					
				}
				@Override
				public void onTaskFaild(int errorCode, String reason) {
					UIUtils.toast(reason);
				}
			});
		}
		return view;
	}
	private void initView(View view){
		tv_profession = (TextView) view.findViewById(R.id.tv_profession);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
		tv_payment = (TextView) view.findViewById(R.id.tv_payment);
		tv_experience = (TextView) view.findViewById(R.id.tv_experience);
		tv_education = (TextView) view.findViewById(R.id.tv_education);
		tv_population = (TextView) view.findViewById(R.id.tv_population);
		tv_contact_way = (TextView) view.findViewById(R.id.tv_contact_way);
		tv_duty = (TextView) view.findViewById(R.id.tv_duty);
		tv_askfor = (TextView) view.findViewById(R.id.tv_askfor);
		
	}
}
