/*
 * Converts the "data" array of an online-course list into OnlineCourse items. Each gets type 2 and
 * title_type 1, and its course_type is copied from the element.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.OnlineCourse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCourseParser extends JsonParser<JSONArray> {
	private List<OnlineCourse> onlineCourses;

	public OnlineCourseParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		onlineCourses = new ArrayList<OnlineCourse>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				OnlineCourse on = new OnlineCourse();
				JSONObject o = (JSONObject) jsonArray.get(i);
				// The id comes from "course_id", while LeaturerParser fills the same field from
				// "cid".
				on.id = o.optInt("course_id");
				on.title = o.optString("title");
				on.img = o.optString("img");
				on.lecturer_id = o.optString("lecturer_id");
				on.credit = o.optInt("credit");
				on.complete = o.optInt("complete");
				on.lecturer_name = o.optString("lecturer_name");
				on.occupation = o.optString("occupation");
				on.hospital = o.optString("hospital");
				on.department = o.optString("department");
				on.type = 2;
				on.title_type = 1;
				on.course_type = o.optInt("course_type");
				onlineCourses.add(on);
			}
		}
	}

	/**
	 * Null if the response had no usable data; an empty array gives an empty list.
	 */
	public List<OnlineCourse> getOnlineCourses() {
		return onlineCourses;
	}
}
