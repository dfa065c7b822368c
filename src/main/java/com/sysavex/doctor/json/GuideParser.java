/*
 * Turns the "data" array of a guide-list response into Article items, one per element, reading id,
 * title, source and img and stamping each with fixed display codes. getGuides returns null when
 * the base constructor never reached parse.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideParser extends JsonParser<JSONArray> {

	private List<Article> guidelist;

	public GuideParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		guidelist = new ArrayList<Article>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				Article article = new Article();
				article.id = jsonObject.optInt("id");
				article.title = jsonObject.optString("title");
				article.source = jsonObject.optString("source");
				article.img = jsonObject.optString("img");
				// These are the same type 5 and itme_type 4 that LiteratureParser gives to
				// articles whose type is not 1; title_type is not set here.
				article.type = 5;
				article.itme_type = 4;
				article.article_type = "2";
				guidelist.add(article);
			}
		}
	}

	public List<Article> getGuides() {
		return guidelist;
	}

}
