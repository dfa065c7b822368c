/*
 * Turns the "data" array of a job-list response into Job summaries, one per element, with ids,
 * company, place, experience and pay ranges but none of the detail text that JobDetailParser
 * reads.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Job;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobParser extends JsonParser<JSONArray> {

	private List<Job> joblist;

	public JobParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		// The list is created before the loop, so an empty array gives an empty list, and a cast
		// failure on a later element leaves the earlier jobs in it.
		joblist = new ArrayList<Job>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				Job job = new Job();
				job.jid = jsonObject.optInt("jid");
				job.cid = jsonObject.optInt("cid");
				job.pic = jsonObject.optString("pic");
				job.jobname = jsonObject.optString("jobname");
				job.company = jsonObject.optString("company");
				job.place = jsonObject.optString("place");
				job.experience_start = jsonObject.optInt("experience_start");
				job.experience_end = jsonObject.optInt("experience_end");
				job.introduced_time = jsonObject.optInt("introduced_time");
				job.pay_small = jsonObject.optInt("pay_small");
				job.pay_big = jsonObject.optInt("pay_big");
				joblist.add(job);
			}
		}
	}

	/**
	 * Returns null if the response had no usable data, because parse never ran.
	 */
	public List<Job> getJob() {
		return joblist;
	}
}
