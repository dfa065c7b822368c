/*
 * Turns one JSON object into an Introduce record for a lecture: its description and the lecturer's
 * name, occupation, hospital, department, biography and head image, tagged with
 * Constant.INTRODUCE. parse fills the introduce field, and getIntroduce returns null until parse
 * has run.
 */
package com.sysavex.doctor.json;

import android.text.TextUtils;

import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.Introduce;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayIntroduceParser extends JsonParser<JSONObject> {
	private Introduce introduce;

	public PlayIntroduceParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		introduce = new Introduce();
		// A null object still leaves an empty Introduce, so the getter is not null after parse.
		if (jsonObject != null) {
			introduce.descriptions = jsonObject.optString("descriptions");
			// optString gives an empty string for a missing key, so both description fields fall
			// back to the placeholder 无 ("none") when they are absent or blank.
			if(TextUtils.isEmpty(introduce.descriptions)){
				introduce.descriptions="无";
			}
			introduce.name = jsonObject.optString("lecturer_name");
			introduce.occupation = jsonObject.optString("occupation");
			introduce.hospital = jsonObject.optString("hospital");
			introduce.department = jsonObject.optString("department");
			introduce.lecturer_descriptions = jsonObject.optString("lecturer_descriptions");
			if(TextUtils.isEmpty(introduce.lecturer_descriptions)){
				introduce.lecturer_descriptions="无";
			}
			introduce.headimg = jsonObject.optString("lecturer_headimg");
			introduce.type = Constant.INTRODUCE;
		}
	}

	public Introduce getIntroduce() {
		return introduce;
	}
}
