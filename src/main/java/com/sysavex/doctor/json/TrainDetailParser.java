/*
 * Fills a single Train from a detail object: schedule, place, team, price, counts, introductions,
 * notice, image, training status and purchase status. getTrainDetail returns it once parse has
 * run.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Train;

import org.json.JSONException;
import org.json.JSONObject;

//大讲堂 详情
public class TrainDetailParser extends JsonParser<JSONObject> {

	private Train train;

	public TrainDetailParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		train=new Train();
		// A null object leaves a Train holding only default field values instead of failing, so
		// after parse the getter is never null.
		if(null!=jsonObject){
			train.tid=jsonObject.optString("tid");
			train.name=jsonObject.optString("name");
			train.title=jsonObject.optString("title");
			train.hospital=jsonObject.optString("hospital");
			train.team=jsonObject.optString("team");
			train.address=jsonObject.optString("address");
			// Start and end times are read as ints, so missing values become 0. total, number and
			// cost stay as text.
			train.start_time=jsonObject.optInt("start_time");
			train.end_time=jsonObject.optInt("end_time");
			train.total=jsonObject.optString("total");
			train.number=jsonObject.optString("number");
			train.cost=jsonObject.optString("cost");
			train.introduce=jsonObject.optString("introduce");
			train.team_introduce=jsonObject.optString("team_introduce");
			train.notice=jsonObject.optString("notice");
			train.img=jsonObject.optString("img");
			train.train_status=jsonObject.optInt("train_status");
			train.buy_status=jsonObject.optInt("buy_status");
		}
	}
	public Train getTrainDetail() {
		return train;
	}
}
