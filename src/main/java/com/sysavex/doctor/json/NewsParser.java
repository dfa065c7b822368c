/*
 * Turns the "data" array of a news-list response into News items with type and title_type 3 and
 * with id copied from aid. It overrides the fallback, so getNewsList returns an empty list rather
 * than null when data is missing or of the wrong kind.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.News;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsParser extends JsonParser<JSONArray> {

	private List<News> newsList;

	public NewsParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		newsList = new ArrayList<News>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject currentObj = jsonArray.optJSONObject(i);
			News item = new News();
			item.aid = currentObj.optInt("aid");
			item.viewtotal = currentObj.optInt("viewtotal");
			item.title = currentObj.optString("title");
			item.descriptions = currentObj.optString("descriptions");
			item.head_img = currentObj.optString("head_img");
			item.created = currentObj.optInt("created");
			item.source = currentObj.optString("source");
			item.type = 3;
			item.title_type = 3;
			item.id = item.aid;
			newsList.add(item);
		}
	}

	public List<News> getNewsList() {
		return newsList;
	}

	@Override
	public void onClassCastException() {
		// The base constructor calls this when data is absent, empty text, or not an array.
		newsList = new ArrayList<News>();
	}
}
