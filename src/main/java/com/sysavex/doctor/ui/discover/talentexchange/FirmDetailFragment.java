/*
 * Shows a company's details and its job openings. onCreateView inflates the layout, binds the
 * views, reads the serialized Job stored under "JOB" in the fragment arguments, and asks
 * FindController for the company named by that job's cid. On success the header text views are
 * filled and an AllPostAdapter is built over the company's jobList. The fragment is registered as
 * the click listener in that same callback, after mCompany is set, so onItemClick can read
 * mCompany.
 */
package com.sysavex.doctor.ui.discover.talentexchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.FindController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Company;
import com.sysavex.doctor.model.Job;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.discover.CustomListView;
import com.sysavex.doctor.ui.discover.PullTextView;
import com.sysavex.doctor.ui.discover.talentexchange.adapter.AllPostAdapter;
import com.sysavex.doctor.utils.UIUtils;

/**
 * 人才交流公司详细fragment
 */
public class FirmDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private CustomListView lv_all_post;
	private TextView tv_hospital;
	private TextView tv_hospital_type;
	private TextView tv_hospital_rank;
	private TextView tv_site;
	private PullTextView ptv_hospital_introduce;
	private Bundle jobBundle;
	private FindController findController=FindController.getInstance();
	private Job job;
	private AllPostAdapter adapter;
	/**
	 * Set only in the success callback; onItemClick reads its jobList, the same list given to the
	 * adapter, so row positions match list indexes.
	 */
	private Company mCompany;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_firm_detail,null);
		initView(view);
		// Requires arguments holding a Job under the key "JOB", because job.cid is read next.
		jobBundle = getArguments();
		if(jobBundle!=null){
			job=(Job) jobBundle.getSerializable("JOB");
		}
		if(String.valueOf(job.cid)!=null){
			// The company id is sent as a decimal string, and the result arrives through the
			// listener after onCreateView has already returned the view.
			findController.getCompanyDetail(job.cid+"", new TaskListener<Company>() {
				@Override
				public void onTaskStart() {
					
				}
				@Override
				public void onTaskSuccess(Company company) {
					// A null company leaves the views empty and sets no adapter, so the list stays
					// blank and has no click handling.
					if(company!=null){
						mCompany = company;
						tv_hospital.setText(company.getCompanyname());
						tv_hospital_type.setText(company.getType());
						tv_hospital_rank.setText(company.getGrades());
						ptv_hospital_introduce.setText(company.introduce);
						tv_site.setText(company.getAddress());
						adapter = new AllPostAdapter(getAttachedActivity(), company.jobList);
						lv_all_post.setAdapter(adapter);
						lv_all_post.setOnItemClickListener(FirmDetailFragment.this);
					}
				}
				@Override
				public void onTaskFinish() {
					
				}
				
				@Override
				public void onTaskFaild(int errorCode, String reason) {
					// A failure only shows the reason in a toast, and the screen keeps its empty
					// layout.
					UIUtils.toast(reason);
				}
			});
		}
		return view;
	}
	private void initView(View view){
		lv_all_post = (CustomListView) view.findViewById(R.id.lv_all_post);
		tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
		tv_hospital_type = (TextView) view.findViewById(R.id.tv_hospital_type);
		tv_hospital_rank = (TextView) view.findViewById(R.id.tv_hospital_rank);
		tv_site = (TextView) view.findViewById(R.id.tv_site);
		ptv_hospital_introduce = (PullTextView) view.findViewById(R.id.ptv_hospital_introduce);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//跳转至人才交流详情页面
		Intent itJumpTalentExchangeDetail = new Intent(getAttachedActivity(),TalentExchangeDetailActivity.class);
		Bundle bundle = new Bundle();
		//Serializable序列化传对象
		bundle.putSerializable("JOB", mCompany.jobList.get(position));
		itJumpTalentExchangeDetail.putExtras(bundle);
		startActivity(itJumpTalentExchangeDetail);
	}
}
