/*
 * Reads a live broadcast's detail from the "data" object into one PlayDetail: schedule, lecturer,
 * webinar_id and vall_token, counters, and the live and playback type codes. getPlayDetail returns
 * null if parse never ran, and an object with default values when jsonObject is null.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.PlayDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayDetailParser extends JsonParser<JSONObject> {

	private PlayDetail playDetail;

	public PlayDetailParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		playDetail = new PlayDetail();
		if (jsonObject != null) {
			playDetail.title = jsonObject.optString("title");
			playDetail.start_time = jsonObject.optInt("start_time");
			playDetail.end_time = jsonObject.optInt("end_time");
			playDetail.lecturer_id = jsonObject.optString("lecturer_id");
			playDetail.lecturer_name = jsonObject.optString("lecturer_name");
			playDetail.occupation = jsonObject.optString("occupation");
			playDetail.hospital = jsonObject.optString("hospital");
			playDetail.department = jsonObject.optString("department");
			playDetail.webinar_id = jsonObject.optString("webinar_id");
			playDetail.vall_token = jsonObject.optString("vall_token");
			// register comes from "is_register", and live_img below comes from "img", so these
			// keys differ from the field names.
			playDetail.register = jsonObject.optInt("is_register");
			playDetail.kcnt = jsonObject.optInt("kcnt");
			playDetail.gcnt = jsonObject.optInt("gcnt");
			playDetail.kstatus = jsonObject.optInt("kstatus");
			playDetail.gstatus = jsonObject.optInt("gstatus");
			playDetail.url = jsonObject.optString("url");
			playDetail.live_img = jsonObject.optString("img");
			playDetail.fileurl = jsonObject.optString("fileurl");
			playDetail.live_type = jsonObject.optInt("live_type");
			playDetail.playback_type = jsonObject.optInt("playback_type");
		}
	}

	public PlayDetail getPlayDetail() {
		return playDetail;
	}

}
