/*
 * Converts a JSON array of post summaries into a list of PostList entries, one per element in
 * array order. getDatas returns that list after parse, or null before it.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.PostList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostParser extends JsonParser<JSONArray> {
	private List<PostList> datas;

	public PostParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		datas = new ArrayList<PostList>();
		// Every element must be a JSON object or the cast throws. Missing keys come back as empty
		// strings or 0, and an empty array yields an empty list.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			PostList post = new PostList();
			post.id=jsonObject.optInt("id");
			post.bigImag=jsonObject.optString("img");
			post.content=jsonObject.optString("descriptions");
			post.headimg=jsonObject.optString("headimg");
			post.name=jsonObject.optString("name");
			post.title=jsonObject.optString("title");
			post.replayNum=jsonObject.optInt("cnt");
			post.time=jsonObject.optString("created");
			datas.add(post);
		}
	}

	public List<PostList> getDatas() {
		return datas;
	}

}
