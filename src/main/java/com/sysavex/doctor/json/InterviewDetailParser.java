/*
 * Reads the "data" object of an interview-detail response into one InterviewDetail through opt
 * getters, so missing keys yield empty strings or 0.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.InterviewDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewDetailParser extends JsonParser<JSONObject> {

	private InterviewDetail datas;

	public InterviewDetailParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		datas = new InterviewDetail();
		datas.id = jsonObject.optInt("id");
		datas.title = jsonObject.optString("title");
		datas.fileurl = jsonObject.optString("fileurl");
		// headimg is filled from the "img" key here, while InterviewListParser reads "headimg".
		datas.headimg = jsonObject.optString("img");
		datas.icreated = jsonObject.optInt("icreated");
		datas.descriptions = jsonObject.optString("descriptions");
	}

	public InterviewDetail getDatas() {
		return datas;
	}

}
