/*
 * Builds a list of Play entries from the "data" array of a response. Each entry is fixed at type 0
 * and itme_type 1, the code LeaturerParser gives a live session whose end time has passed.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Play;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldPlayParser extends JsonParser<JSONArray> {

	private List<Play> datas;

	public OldPlayParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		if (jsonArray != null) {
			// The list is created only inside this check, so getDatas returns null whenever parse
			// did not run.
			datas = new ArrayList<Play>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Play play = new Play();
				JSONObject json = (JSONObject) jsonArray.get(i);
				play.id = json.optInt("id");
				play.live_img = json.optString("live_img");
				play.title = json.optString("title");
				play.lecturer_name = json.optString("lecturer_name");
				play.occupation = json.optString("occupation");
				play.hospital = json.optString("hospital");
				play.department = json.optString("department");
				play.start_time = json.optInt("start_time");
				play.end_time = json.optInt("end_time");
				play.type = 0;
				play.itme_type = 1;
				// course_type is filled from the "playback_type" key.
				play.course_type = json.optInt("playback_type");
				datas.add(play);
			}
		}
	}

	public List<Play> getDatas() {
		return datas;
	}

}
