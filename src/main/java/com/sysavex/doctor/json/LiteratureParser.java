/*
 * Converts the "data" array of a literature-list response into Article items and chooses their
 * display codes from each element's numeric type.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiteratureParser extends JsonParser<JSONArray> {

	private List<Article> articles;

	public LiteratureParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		articles = new ArrayList<Article>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				Article article = new Article();
				article.id = jsonObject.optInt("id");
				article.title = jsonObject.optString("title");
				article.source = jsonObject.optString("source");
				article.img = jsonObject.optString("img");
				article.tag = jsonObject.optString("tag");
				// The int type is kept as a string; a missing type reads as 0 and becomes "0".
				article.article_type = "" + jsonObject.optInt("type");
				LogUtils.d("type",article.article_type+"---------------");
				// Type 1 gets itme_type and title_type 5; any other value, including 0, gets 4.
				// type is 5 either way. For example, type 2 yields 5, 4, 4.
				if (article.article_type.equals("1")) {
					article.type = 5;
					article.itme_type = 5;
					article.title_type = 5;
				} else {
					article.type = 5;
					article.itme_type = 4;
					article.title_type = 4;
				}
				articles.add(article);
			}
		}
	}

	public List<Article> getArticles() {
		return articles;
	}

}
