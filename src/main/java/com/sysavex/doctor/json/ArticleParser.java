/*
 * Converts a JSON array of article summaries into Article objects and stamps each one with fixed
 * type values.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 文献模版
 * 
 * 
 */
public class ArticleParser extends JsonParser<JSONArray> {

	private List<Article> articles;

	public ArticleParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		// The list is rebuilt on every call; a null array leaves it empty.
		articles = new ArrayList<>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				Article article = new Article();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				article.id = jsonObject.optInt("id");
				article.img = jsonObject.optString("img");
				article.title = jsonObject.optString("title");
				article.source = jsonObject.optString("source");
				article.tag = jsonObject.optString("tag");
				// article_type, type and itme_type are constants here ("1", 5, 5), not read from
				// the JSON. type 5 with itme_type 5 matches the literature and articel entries in
				// CollectionParser.
				article.article_type = "1";
				article.type = 5;
				article.itme_type = 5;
				articles.add(article);
			}
		}
	}

	public List<Article> getArticles() {
		return articles;
	}
}
