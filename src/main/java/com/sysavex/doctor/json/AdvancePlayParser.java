/*
 * Turns a JSON array of live and upcoming sessions into Play objects, one per element in array
 * order, returned by getAdvancePlays.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Play;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在直播，预告课程
 * 
 *
 */
public class AdvancePlayParser extends JsonParser<JSONArray>{

	private List<Play> advancePlays;
	
	public AdvancePlayParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		// The list is rebuilt on every call, so a null array leaves an empty list instead of null.
		advancePlays = new ArrayList<>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// The cast throws ClassCastException when an element is not a JSON object.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				Play advancePlay = new Play();
				advancePlay.id = jsonObject.optInt("id");
				advancePlay.live_img = jsonObject.optString("live_img");
				advancePlay.title = jsonObject.optString("title");
				advancePlay.lecturer_name = jsonObject.optString("lecturer_name");
				advancePlay.occupation = jsonObject.optString("occupation");
				advancePlay.hospital = jsonObject.optString("hospital");
				advancePlay.department = jsonObject.optString("department");
				advancePlay.start_time = jsonObject.optInt("start_time");
				advancePlay.end_time = jsonObject.optInt("end_time");
				advancePlay.register = jsonObject.optInt("register");
				// type and itme_type are fixed at 0 for this feed instead of being read from the
				// JSON.
				advancePlay.type = 0;
				advancePlay.itme_type =  0;
				// course_type is read from the live_type key, not from a course_type key.
				advancePlay.course_type = jsonObject.optInt("live_type");
				advancePlays.add(advancePlay);
			}
		}
		
	}

	public List<Play> getAdvancePlays() {
		return advancePlays;
	}

}
