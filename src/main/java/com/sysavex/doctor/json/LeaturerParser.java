/*
 * Builds one Lecturer from a lecturer-profile "data" object, together with the courses and live
 * sessions listed under it. Each course becomes an OnlineCourse and each live session a Play. Each
 * of these copies the lecturer's id, name, occupation, hospital and department from the outer
 * object, so every item carries the lecturer details itself. Live sessions are also marked as
 * ended or not against the device clock at parse time.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Lecturer;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.model.Play;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaturerParser extends JsonParser<JSONObject> {

	private Lecturer lecturer;

	public LeaturerParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		lecturer = new Lecturer();
		lecturer.lecturer_id = jsonObject.optString("lid");
		lecturer.lecturer_name = jsonObject.optString("name");
		lecturer.occupation = jsonObject.optString("occupation");
		lecturer.hospital = jsonObject.optString("hospital");
		lecturer.department = jsonObject.optString("department");
		lecturer.descriptions = jsonObject.optString("descriptions");
		lecturer.lecturer_headimg = jsonObject.optString("headimg");
		// A missing or non-array "course" value gives null, and the course loop is skipped.
		JSONArray courseArray = jsonObject.optJSONArray("course");
		if (courseArray != null) {
			for (int i = 0; i < courseArray.length(); i++) {
				OnlineCourse onlineCourse = new OnlineCourse();
				JSONObject o = (JSONObject) courseArray.get(i);
				onlineCourse.id = o.optInt("cid");
				onlineCourse.title = o.optString("title");
				onlineCourse.img = o.optString("img");
				onlineCourse.lecturer_id = jsonObject.optString("lid");
				onlineCourse.credit = o.optInt("credit");
				onlineCourse.complete = o.optInt("complete");
				onlineCourse.lecturer_name = jsonObject.optString("name");
				onlineCourse.occupation = jsonObject.optString("occupation");
				onlineCourse.hospital = jsonObject.optString("hospital");
				onlineCourse.department = jsonObject.optString("department");
				// The fixed codes type 2 and title_type 1 are the same ones OnlineCourseParser
				// assigns.
				onlineCourse.type = 2;
				onlineCourse.title_type = 1;
				lecturer.onlineCourses.add(onlineCourse);
			}
		}
		JSONArray liveArray = jsonObject.optJSONArray("live");
		if (liveArray != null) {
			for (int i = 0; i < liveArray.length(); i++) {
				Play advancePlay = new Play();
				JSONObject liveObject = (JSONObject) liveArray.get(i);
				// Live sessions use their own key names: liveID, limg, ltitle, lstart_time and
				// lend_time.
				advancePlay.id = liveObject.optInt("liveID");
				advancePlay.live_img = liveObject.optString("limg");
				advancePlay.title = liveObject.optString("ltitle");
				advancePlay.lecturer_name = jsonObject.optString("name");
				advancePlay.occupation = jsonObject.optString("occupation");
				advancePlay.hospital = jsonObject.optString("hospital");
				advancePlay.department = jsonObject.optString("department");
				advancePlay.start_time = liveObject.optInt("lstart_time");
				advancePlay.end_time = liveObject.optInt("lend_time");
				advancePlay.register = liveObject.optInt("register");
				advancePlay.type = 0;
				// Both sides are in seconds. For example, end_time 1000 against a clock of 2000
				// seconds gives itme_type 1. A missing lend_time reads as 0, so it always counts
				// as ended.
				if (advancePlay.end_time < System.currentTimeMillis() / 1000) {
					advancePlay.itme_type = 1;
				} else {
					advancePlay.itme_type = 0;
				}
				lecturer.lives.add(advancePlay);
			}
		}
	}

	public Lecturer getLecturerDetail() {
		return lecturer;
	}

}
