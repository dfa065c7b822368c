/*
 * Maps one article-detail JSON object onto a new ArticleDetail. Missing string fields become empty
 * strings and missing numbers become 0.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.ArticleDetail;

import org.json.JSONObject;

/**
 * 
 * 文献详情
 * 
 */
public class ArticleDetailParser extends JsonParser<JSONObject> {

	private ArticleDetail articleDetail;

	public ArticleDetailParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// A new object is created on each call, so each parse replaces the previous result.
		articleDetail = new ArticleDetail();
		articleDetail.img = jsonObject.optString("img");
		articleDetail.title = jsonObject.optString("title");
		articleDetail.source = jsonObject.optString("source");
		articleDetail.created = jsonObject.optString("created");
		articleDetail.descriptions = jsonObject.optString("descriptions");
		articleDetail.content = jsonObject.optString("content");
		// view, kcnt and kstatus are read with optInt, so a missing or non-numeric value gives 0.
		articleDetail.view = jsonObject.optInt("view");
		articleDetail.kcnt = jsonObject.optInt("kcnt");
		articleDetail.kstatus = jsonObject.optInt("kstatus");
		articleDetail.url = jsonObject.optString("url");
	}

	public ArticleDetail getArticleDetail() {
		return articleDetail;
	}

}
