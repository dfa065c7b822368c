/*
 * Reads a JSON array of lectures into Train items that hold only the summary fields a list needs:
 * id, image, title, team, address, start time and cost. getTrainlist returns the list after parse.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Train;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//大讲堂 列表
public class TrainParser extends JsonParser<JSONArray> {
	private List<Train> trainlist;

	public TrainParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		trainlist = new ArrayList<Train>();
		// A null array yields an empty list rather than null.
		if(null!=jsonArray){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				Train train=new Train();
				train.tid=jsonObject.optString("tid");
				train.img=jsonObject.optString("img");
				train.title=jsonObject.optString("title");
				train.team=jsonObject.optString("team");
				train.address=jsonObject.optString("address");
				train.start_time=jsonObject.optInt("start_time");
				train.cost=jsonObject.optString("cost");
				trainlist.add(train);
			}
		}
	}

	public List<Train> getTrainlist() {
		return trainlist;
	}
}
