/*
 * Builds one Company from a detail response and fills its jobList from the optional job array.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Company;
import com.sysavex.doctor.model.Job;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyParser extends JsonParser<JSONObject> {
	Company company;

	public CompanyParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		company=new Company();
		company.cid = jsonObject.optInt("cid");
		company.companyname = jsonObject.optString("companyname");
		company.type = jsonObject.optString("type");
		company.grades = jsonObject.optString("grades");
		company.introduce = jsonObject.optString("introduce");
		company.address = jsonObject.optString("address");
		company.pic = jsonObject.optString("pic");
		JSONArray jsonArray=jsonObject.optJSONArray("job");
		// The null check is part of the loop condition, so a missing job array skips the loop and
		// leaves jobList untouched.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			Job job = new Job();
			JSONObject jobObject = (JSONObject) jsonArray.get(i);
			job.jid = jobObject.optInt("jid");
			// cid is taken from the outer company object, not from the job item, so every job
			// carries its company's id.
			job.cid = jsonObject.optInt("cid");
			job.jobname = jobObject.optString("jobname");
			job.experience_start = jobObject.optInt("experience_start");
			job.experience_end = jobObject.optInt("experience_end");
			job.pay_small = jobObject.optInt("pay_small");
			job.pay_big = jobObject.optInt("pay_big");
			job.introduced_time = jobObject.optInt("introduced_time");
			company.jobList.add(job);
		}
	}

	public Company getCompanyDetail() {
		return company;
	}

}
