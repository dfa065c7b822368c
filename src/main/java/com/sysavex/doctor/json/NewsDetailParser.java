/*
 * Reads the "data" object of a news-detail response into one NewsDetail through opt getters, so a
 * missing key gives an empty string or 0.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.NewsDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailParser extends JsonParser<JSONObject> {

	private NewsDetail news;

	public NewsDetailParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		news = new NewsDetail();
		news.aid = jsonObject.optInt("aid");
		news.viewtotal = jsonObject.optInt("viewtotal");
		news.title = jsonObject.optString("title");
		news.descriptions = jsonObject.optString("descriptions");
		news.head_img = jsonObject.optString("head_img");
		// Here created and view are read as strings, while NewsParser reads created as an int.
		news.created = jsonObject.optString("created");
		news.source = jsonObject.optString("source");
		news.view = jsonObject.optString("view");
		news.content = jsonObject.optString("content");
		news.kcnt = jsonObject.optInt("kcnt");
		news.kstatus = jsonObject.optInt("kstatus");
	}

	public NewsDetail getNews() {
		return news;
	}

}
