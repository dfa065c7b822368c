/*
 * Builds a PostDetail from one post object: author name, title, body text, creation time, id,
 * reply count and a list of image URLs. getPostDetail returns null until parse has run, and parse
 * expects a non-null object.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.PostDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailParser extends JsonParser<JSONObject> {

	private PostDetail postDetail;

	public PostDetailParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		postDetail = new PostDetail();
		postDetail.name = jsonObject.optString("name");
		postDetail.title = jsonObject.optString("title");
		postDetail.content=jsonObject.optString("descriptions");
		postDetail.time=jsonObject.optString("created");
		postDetail.id=jsonObject.optInt("posts_id");
		postDetail.replayNum=jsonObject.optInt("cnt");

		// Each array element is an object with its own imgurl key, so [{"imgurl":"a.jpg"}] adds
		// a.jpg. A non-object element makes the cast throw.
		JSONArray imgurl = jsonObject.optJSONArray("imgurl");
		if (imgurl != null) {
			for(int i = 0; i < imgurl.length(); i++){
				String img=((JSONObject)imgurl.get(i)).optString("imgurl");
				postDetail.imgArray.add(img);
			}
		}
	}

	public PostDetail getPostDetail() {
		return postDetail;
	}
}
