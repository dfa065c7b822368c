/*
 * Pulls headimg out of the upload response object. getHeadimg returns it after parse, an empty
 * string if the key is absent, or null before parse.
 */
package com.sysavex.doctor.json;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUserPhotoParser extends JsonParser<JSONObject> {

	private String headimg;

	public UploadUserPhotoParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		headimg=jsonObject.optString("headimg");
	}

	public String getHeadimg() {
		return headimg;
	}
}
