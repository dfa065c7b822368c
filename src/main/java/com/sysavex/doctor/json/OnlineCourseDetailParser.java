/*
 * Reads one online course's detail from the "data" object: course fields, lecturer fields,
 * counters, and a chapter list built from the "video" array. play_complete is derived first
 * because each chapter's isFirst is set from it, so that read must stay ahead of the video loop.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.OnlineDetail;
import com.sysavex.doctor.model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCourseDetailParser extends JsonParser<JSONObject> {

	private OnlineDetail onlineDetail;

	public OnlineCourseDetailParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		onlineDetail = new OnlineDetail();
		if (jsonObject != null) {
			onlineDetail.title = jsonObject.optString("title");
			onlineDetail.credit = jsonObject.optInt("credit");
			onlineDetail.complete = jsonObject.optInt("complete");
			onlineDetail.fileurl = jsonObject.optString("fileurl");
			onlineDetail.descriptions = jsonObject.optString("descriptions");
			// The id field takes the "lecturer_id" value.
			onlineDetail.id = jsonObject.optInt("lecturer_id");
			onlineDetail.lecturer_name = jsonObject.optString("lecturer_name");
			onlineDetail.occupation = jsonObject.optString("occupation");
			onlineDetail.hospital = jsonObject.optString("hospital");
			onlineDetail.department = jsonObject.optString("department");
			onlineDetail.Lecturer_descriptions = jsonObject
					.optString("lecturer_descriptions");
			onlineDetail.lecturer_headimg = jsonObject
					.optString("lecturer_headimg");
			// True only when the value reads as "1". optString turns a number 1 into "1", while a
			// missing key gives "" and so false.
			onlineDetail.play_complete = jsonObject.optString("play_complete")
					.equals("1");
			onlineDetail.img = jsonObject.optString("img");
			JSONArray videoArray = jsonObject.optJSONArray("video");
			// When "video" is missing, the null check ends the loop at once and no chapters are
			// added.
			for (int i = 0; videoArray != null && i < videoArray.length(); i++) {
				JSONObject json = (JSONObject) videoArray.get(i);
				Video video = new Video();
				video.title = json.optString("title");
				video.timestr = json.optString("timestr");
				video.fileurl = json.optString("fileurl");
				// Chapter labels count from 1, so index 0 is labelled 第1章 and index 2 is labelled
				// 第3章.
				video.dir_num = "第" + (i + 1) + "章";
				video.type = Constant.DIRECTORY;
				// Every chapter gets the same isFirst value, the negation of play_complete.
				if (onlineDetail.play_complete) {
					video.isFirst = false;
				} else {
					video.isFirst = true;
				}
				onlineDetail.video.add(video);
			}

			onlineDetail.kcnt = jsonObject.optInt("kcnt");
			onlineDetail.gcnt = jsonObject.optInt("gcnt");
			onlineDetail.kstatus = jsonObject.optInt("kstatus");
			onlineDetail.gstatus = jsonObject.optInt("gstatus");
			onlineDetail.url = jsonObject.optString("url");
			onlineDetail.course_type = jsonObject.optInt("course_type");
		}
	}

	public OnlineDetail getOnlineDetail() {
		return onlineDetail;
	}

}
