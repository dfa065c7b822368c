/*
 * Flattens the favorites response into one BaseSearch list. It reads five optional arrays, guide,
 * literature, articel, course and live, in that order, and appends each element as an Article, an
 * OnlineCourse or a Play. The type, itme_type and title_type constants set here mark which section
 * an item came from, and live items also compare their end time with the current clock. A missing
 * array is skipped, and an element that is not an object makes its cast throw.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.model.Play;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 * 
 * 
 */
public class CollectionParser extends JsonParser<JSONObject> {

	private List<BaseSearch> baseSearches;
	String TAG = "collection_debug";

	public CollectionParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		// The order of the blocks below fixes the order of the list: guides, then literature,
		// articles, courses and live sessions.
		baseSearches = new ArrayList<>();
		JSONArray guideArray = jsonObject.optJSONArray("guide");
		if (guideArray != null) {
			for (int i = 0; i < guideArray.length(); i++) {
				JSONObject guideJsonObject = (JSONObject) guideArray.get(i);
				Article article = new Article();
				article.id = guideJsonObject.optInt("id");
				article.title = guideJsonObject.optString("title");
				article.source = guideJsonObject.optString("source");
				article.img = guideJsonObject.optString("img");
				article.type = 5;
				// Guides share type 5 with articles but get itme_type 4, which sets them apart
				// from literature and articel entries. No tag is read for guides.
				article.itme_type = 4;
				baseSearches.add(article);
			}
		}
		JSONArray articleArray = jsonObject.optJSONArray("literature");
		if (articleArray != null) {
			for (int i = 0; i < articleArray.length(); i++) {
				Article article = new Article();
				JSONObject item = (JSONObject) articleArray.get(i);
				article.id = item.optInt("id");
				article.img = item.optString("img");
				article.title = item.optString("title");
				article.source = item.optString("source");
				article.tag = item.optString("tag");
				article.type = 5;
				article.itme_type = 5;
				baseSearches.add(article);
			}
		}

		// The key is spelled articel, as in the response. These items get the same constants as
		// literature, so the two groups look alike in the result.
		JSONArray newsArray = jsonObject.optJSONArray("articel");
		if (newsArray != null) {
			for (int i = 0; i < newsArray.length(); i++) {
				Article article = new Article();
				JSONObject item = (JSONObject) newsArray.get(i);
				article.id = item.optInt("id");
				article.img = item.optString("img");
				article.title = item.optString("title");
				article.source = item.optString("source");
				article.tag = item.optString("tag");
				article.type = 5;
				article.itme_type = 5;
				baseSearches.add(article);
			}
		}
		JSONArray courseArray = jsonObject.optJSONArray("course");
		if (courseArray != null) {
			for (int i = 0; i < courseArray.length(); i++) {
				OnlineCourse onlineCourse = new OnlineCourse();
				JSONObject item = (JSONObject) courseArray.get(i);
				onlineCourse.id = item.optInt("id");
				onlineCourse.title = item.optString("title");
				onlineCourse.img = item.optString("img");
				// Course keys differ from the field names: lid fills lecturer_id and name fills
				// lecturer_name.
				onlineCourse.lecturer_id = item.optString("lid");
				onlineCourse.credit = item.optInt("credit");
				onlineCourse.complete = item.optInt("complete");
				onlineCourse.lecturer_name = item.optString("name");
				onlineCourse.occupation = item.optString("occupation");
				onlineCourse.hospital = item.optString("hospital");
				onlineCourse.department = item.optString("department");
				onlineCourse.course_type = item.optInt("course_type");
				onlineCourse.type = 2;
				onlineCourse.title_type = 1;
				baseSearches.add(onlineCourse);
			}
		}
		JSONArray liveArray = jsonObject.optJSONArray("live");
		if (liveArray != null) {
			for (int i = 0; i < liveArray.length(); i++) {
				Play advancePlay = new Play();
				JSONObject liveItem = (JSONObject) liveArray.get(i);
				advancePlay.id = liveItem.optInt("id");
				// Live items read img and name here, unlike the live_img and lecturer_name keys in
				// AdvancePlayParser, and course_type comes from playback_type.
				advancePlay.live_img = liveItem.optString("img");
				advancePlay.title = liveItem.optString("title");
				advancePlay.lecturer_name = liveItem.optString("name");
				advancePlay.occupation = liveItem.optString("occupation");
				advancePlay.hospital = liveItem.optString("hospital");
				advancePlay.department = liveItem.optString("department");
				advancePlay.start_time = liveItem.optInt("start_time");
				advancePlay.end_time = liveItem.optInt("end_time");
				advancePlay.register = liveItem.optInt("register");
				advancePlay.course_type = liveItem.optInt("playback_type");
				advancePlay.type = 0;
				// end_time is in seconds, so the millisecond clock is divided by 1000. With
				// end_time 1000 and a clock of 2,000,000 ms (2000 s) the session counts as ended
				// (itme_type 1). A missing end_time reads as 0 and so also counts as ended.
				if (advancePlay.end_time < System.currentTimeMillis() / 1000) {
					// 直播已结束
					advancePlay.itme_type = 1;
				} else {
					advancePlay.itme_type = 0;
				}
				baseSearches.add(advancePlay);
			}
		}
	}

	public List<BaseSearch> getBaseSearches() {
		return baseSearches;
	}

}
