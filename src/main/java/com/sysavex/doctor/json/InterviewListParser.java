/*
 * Builds a list of Interview items from the "data" array of an interview-list response, one per
 * element, each tagged with type 7.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Interview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewListParser extends JsonParser<JSONArray> {

	private List<Interview> datas;

	public InterviewListParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		datas = new ArrayList<Interview>();
		// No null check is needed because the base constructor only calls parse with a non-null
		// data value. A non-object element makes the cast throw ClassCastException, which the base
		// catches, and the items added so far stay in the list.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject o = (JSONObject) jsonArray.get(i);
			Interview interview = new Interview();
			interview.id = o.optInt("id");
			interview.title = o.optString("title");
			interview.content = o.optString("descriptions");
			interview.headimg = o.optString("headimg");
			interview.time = o.optLong("created");
			interview.type = 7;
			datas.add(interview);
		}
	}

	public List<Interview> getDatas() {
		return datas;
	}

}
