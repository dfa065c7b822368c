/*
 * Reads a JSON array of series summaries into SeriesList entries, one per element in array order,
 * carrying counts, ids, source, image and title. updated is read as an int, so a missing or
 * non-numeric value becomes 0. getDatas returns the list after parse, and null before.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.SeriesList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//在线课程列表
public class SeriesCoursesParser extends JsonParser<JSONArray> {

	private List<SeriesList> datas;

	public SeriesCoursesParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		datas = new ArrayList<SeriesList>();
		// Every element must be a JSON object. An empty array gives an empty list.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			SeriesList seriesList = new SeriesList();
			seriesList.complete=jsonObject.optInt("complete");
			seriesList.cnt=jsonObject.optInt("cnt");
			seriesList.source=jsonObject.optString("source");
			seriesList.img=jsonObject.optString("img");
			seriesList.cs_id=jsonObject.optInt("cs_id");
			seriesList.title=jsonObject.optString("title");
			seriesList.course_id=jsonObject.optInt("course_id");
			seriesList.updated=jsonObject.optInt("updated");
			datas.add(seriesList);
		}
	}
	public List<SeriesList> getDatas() {
		return datas;
	}
}
