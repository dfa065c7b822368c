/*
 * Reads prepay_id from the response object. The getter returns it after parse, and an empty string
 * if the key is absent.
 */
package com.sysavex.doctor.json;

import org.json.JSONObject;

//微信预付单
public class WeiXinPayParser extends JsonParser<JSONObject> {

	private String prepay_id;

	public WeiXinPayParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONObject jsonObject) {
		prepay_id=jsonObject.optString("prepay_id");
	}

	public String getPrepay_id() {
		return prepay_id;
	}
}
