/*
 * Maps a JSON array of comments to Comment objects. Each one is marked Constant.COMMENT and gets a
 * placeholder name when none is given.
 */
package com.sysavex.doctor.json;

import android.text.TextUtils;

import com.sysavex.doctor.model.Comment;
import com.sysavex.doctor.model.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论
 * 
 * 
 */
public class CommentParser extends JsonParser<JSONArray> {

	private List<Comment> commentList;

	public CommentParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		commentList = new ArrayList<>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				Comment comment = new Comment();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				comment.name = jsonObject.optString("name");
				// created is read as an int, so a missing or non-numeric value gives 0.
				comment.created = jsonObject.optInt("created");
				comment.content = jsonObject.optString("content");
				comment.headimg = jsonObject.optString("headimg");
				comment.id = jsonObject.optInt("id");
				comment.type = Constant.COMMENT;
				// This catches both a missing key and an empty value, because optString returns ""
				// for a missing key.
				if(TextUtils.isEmpty(comment.name)){
					comment.name = "未知姓名";
				}
				commentList.add(comment);
			}
		}
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

}
