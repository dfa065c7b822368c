/*
 * Maps a JSON array of courses within a series to OnlineCourse entries in array order, each
 * stamped with type 2. getDatas returns the list once parse has run, and null before.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.OnlineCourse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesCourseListParse extends JsonParser<JSONArray>{

	private List<OnlineCourse> datas;

	public SeriesCourseListParse(String data) {
		super(data);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		datas = new ArrayList<OnlineCourse>();
		// A non-object element makes the cast throw and stops parsing, leaving datas with only the
		// entries added before it.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			OnlineCourse onlineCourse = new OnlineCourse();
			onlineCourse.complete=jsonObject.optInt("complete");
			onlineCourse.credit=jsonObject.optInt("credit");
			onlineCourse.department=jsonObject.optString("department");
			onlineCourse.img=jsonObject.optString("img");
			onlineCourse.occupation=jsonObject.optString("occupation");
			onlineCourse.title=jsonObject.optString("title");
			// The course id comes from course_id and the lecturer name from name, not from keys
			// matching the field names.
			onlineCourse.id=jsonObject.optInt("course_id");
			onlineCourse.lecturer_name=jsonObject.optString("name");
			onlineCourse.hospital=jsonObject.optString("hospital");
			// cs_id is read as a number and then turned into text, so a missing key gives "0"
			// rather than an empty string.
			onlineCourse.lecturer_id=jsonObject.optInt("cs_id")+"";
			onlineCourse.type=2;
			onlineCourse.course_type=jsonObject.optInt("course_type");
			datas.add(onlineCourse);
		}
	}
	public List<OnlineCourse> getDatas() {
		return datas;
	}
}
