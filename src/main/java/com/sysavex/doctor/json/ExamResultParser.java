/*
 * Reads an exam result's question counts and earned credit into an ExamResult.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.ExamResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultParser extends JsonParser<JSONObject> {
	
	private ExamResult data;

	public ExamResultParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		data = new ExamResult();
		data.tcount = jsonObject.optInt("tcount");
		// ttcount is filled from the tccount key; a missing key gives 0.
		data.ttcount = jsonObject.optInt("tccount");
		data.credit = jsonObject.optInt("credit");
	}

	public ExamResult getData() {
		return data;
	}

}
