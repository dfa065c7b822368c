/*
 * Reads the "data" object of a job-detail response into one Job, covering the list fields plus
 * qualifications, recruitment, email, address, responsibilities and eligibility; unlike JobParser
 * it does not read cid.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Job;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailParser extends JsonParser<JSONObject> {

	/**
	 * Package-private and without an initializer, so the value that parse sets during the
	 * superclass constructor survives; null if data was missing.
	 */
	Job job;

	public JobDetailParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		job = new Job();
		job.jid = jsonObject.optInt("jid");
		job.pic = jsonObject.optString("pic");
		job.jobname = jsonObject.optString("jobname");
		job.company = jsonObject.optString("company");
		job.place = jsonObject.optString("place");
		// Experience and pay come as start/end and small/big int pairs; an absent key gives 0.
		job.experience_start = jsonObject.optInt("experience_start");
		job.experience_end = jsonObject.optInt("experience_end");
		job.introduced_time = jsonObject.optInt("introduced_time");
		job.pay_small = jsonObject.optInt("pay_small");
		job.pay_big = jsonObject.optInt("pay_big");
		job.qualifications = jsonObject.optString("qualifications");
		job.recruitment = jsonObject.optInt("recruitment");
		job.email = jsonObject.optString("email");
		job.address = jsonObject.optString("address");
		job.responsibilities = jsonObject.optString("responsibilities");
		job.eligibility = jsonObject.optString("eligibility");
	}

	public Job getJobDetail() {
		return job;
	}
}
