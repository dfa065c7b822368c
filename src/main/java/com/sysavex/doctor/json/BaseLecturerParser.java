/*
 * Converts a JSON array of lecturer records into BaseLecturer objects, mapping the server keys
 * lid, headimg and name onto the lecturer_ fields.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.BaseLecturer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讲师详情解析
 * 
 * 
 */
public class BaseLecturerParser extends JsonParser<JSONArray> {

	private List<BaseLecturer> lecturerslist;

	public BaseLecturerParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		// The list is rebuilt on each parse, so a null array leaves it empty instead of null.
		lecturerslist = new ArrayList<BaseLecturer>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				BaseLecturer baseLecturer = new BaseLecturer();
				// optString turns a numeric lid into its string form, so lecturer_id is always a
				// string, empty when the key is missing.
				baseLecturer.lecturer_id = jsonObject.optString("lid");
				baseLecturer.lecturer_headimg = jsonObject.optString("headimg");
				baseLecturer.lecturer_name = jsonObject.optString("name");
				baseLecturer.occupation = jsonObject.optString("occupation");
				baseLecturer.hospital = jsonObject.optString("hospital");
				baseLecturer.department = jsonObject.optString("department");
				baseLecturer.descriptions = jsonObject.optString("descriptions");
				lecturerslist.add(baseLecturer);
			}
		}

	}

	public List<BaseLecturer> getLecturerslist() {
		return lecturerslist;
	}

}
