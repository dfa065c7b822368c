/*
 * Reads a generic action response and keeps the whole object's JSON text together with its code
 * and posts_id fields.
 */
package com.sysavex.doctor.json;

import org.json.JSONObject;

public class ActionParser extends JsonParser<JSONObject> {

	private String data;
	private String code;
	private String posts_id;

	public ActionParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) {
		data = jsonObject.toString();
		// optString gives an empty string when a key is missing, so the getters return "" rather
		// than null after parse.
		code = jsonObject.optString("code");
		posts_id = jsonObject.optString("posts_id");

	}

	public String getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	public String getPosts_id() {
		return posts_id;
	}

}
