/*
 * Splits a watch-history object into two lists on one Lecturer: courses from the course array and
 * live sessions from the live array, each converted in array order. Course entries are stamped
 * type 2 and title_type 1. Live entries are stamped type 0, with itme_type set by whether the
 * session has ended. getWatchHistory returns the Lecturer once parse has run.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Lecturer;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.model.Play;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchHistoryParser extends JsonParser<JSONObject> {
	private Lecturer watchHistory;

	public WatchHistoryParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONObject historyObject) throws JSONException {
		watchHistory = new Lecturer();
		JSONArray course= historyObject.optJSONArray("course");
		// A missing course or live array is skipped, so nothing is added for that kind.
		if(course!=null){
			for (int i = 0; i < course.length(); i++) {
				OnlineCourse onlineCourse = new OnlineCourse(); 
				JSONObject jsonObject = (JSONObject) course.get(i);
				onlineCourse.id=jsonObject.optInt("id");
				onlineCourse.title=jsonObject.optString("title");
				// Course images are read from cimg here, while live images come from limg below.
				onlineCourse.img=jsonObject.optString("cimg");
				onlineCourse.credit=jsonObject.optInt("credit");
				onlineCourse.complete=jsonObject.optInt("complete");
				
				onlineCourse.lecturer_name=jsonObject.optString("name");
				onlineCourse.occupation=jsonObject.optString("occupation");
				onlineCourse.hospital=jsonObject.optString("hospital");
				
				onlineCourse.department=jsonObject.optString("department");
				onlineCourse.course_type=jsonObject.optInt("course_type");
				onlineCourse.type=2;
				onlineCourse.title_type=1;
				watchHistory.onlineCourses.add(onlineCourse);
			}
		}
		JSONArray live= historyObject.optJSONArray("live");
		if(live!=null){
			for (int i = 0; i < live.length(); i++) {
				Play advancePlay = new Play();
				JSONObject jsonObject = (JSONObject) live.get(i);
				advancePlay.id = jsonObject.optInt("id");
				advancePlay.live_img = jsonObject.optString("limg");
				advancePlay.title = jsonObject.optString("title");
				
				advancePlay.lecturer_name = jsonObject.optString("name");
				advancePlay.occupation = jsonObject.optString("occupation");
				advancePlay.hospital = jsonObject.optString("hospital");
				
				advancePlay.department = jsonObject.optString("department");
				// The live type is read from live_type and stored in course_type.
				advancePlay.course_type = jsonObject.optInt("live_type");
				advancePlay.start_time=jsonObject.optInt("start_time");
				advancePlay.end_time=jsonObject.optInt("end_time");
				advancePlay.register = jsonObject.optInt("register");
				advancePlay.type = 0;
				// end_time is in seconds, so the clock is divided by 1000 before comparing. For
				// example, end_time 1000 with a current time of 2000 s gives itme_type 1 (ended).
				// A missing end_time reads as 0 and is always treated as ended.
				if (advancePlay.end_time < System.currentTimeMillis() / 1000) {
					advancePlay.itme_type = 1;
				} else {
					advancePlay.itme_type = 0;
				}
				
				watchHistory.lives.add(advancePlay);
			}
		}
		
	}

	public Lecturer getWatchHistory() {
		return watchHistory;
	}

}
