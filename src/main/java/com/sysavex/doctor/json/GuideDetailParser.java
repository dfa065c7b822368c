/*
 * Maps the "data" object of a guide-detail response onto one ArticleDetail through optString and
 * optInt, so a missing key gives an empty string or 0 instead of an exception.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.ArticleDetail;

import org.json.JSONObject;

public class GuideDetailParser extends JsonParser<JSONObject> {

	/**
	 * Keep this field free of an initializer: parse runs inside the superclass constructor, before
	 * this class's field initializers, so an initializer would erase the parsed value.
	 */
	private ArticleDetail guideDetail;

	public GuideDetailParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) {
		guideDetail = new ArticleDetail();
		guideDetail.img = jsonObject.optString("img");
		guideDetail.title = jsonObject.optString("title");
		guideDetail.source = jsonObject.optString("source");
		guideDetail.tag = jsonObject.optString("tag");
		guideDetail.created = jsonObject.optString("created");
		guideDetail.content = jsonObject.optString("content");
		guideDetail.view = jsonObject.optInt("view");
		guideDetail.descriptions = jsonObject.optString("descriptions");
		guideDetail.kstatus = jsonObject.optInt("kstatus");
		guideDetail.kcnt = jsonObject.optInt("kcnt");
		guideDetail.url = jsonObject.optString("url");
	}

	public ArticleDetail getGuideDetail() {
		return guideDetail;
	}

}
