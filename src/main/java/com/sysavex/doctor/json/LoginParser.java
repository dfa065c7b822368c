/*
 * Extracts token, ackout, uid and user_type from the "data" object of a login response and exposes
 * them through getters.
 */
package com.sysavex.doctor.json;

import org.json.JSONObject;

public class LoginParser extends JsonParser<JSONObject> {
	private String token;
	private int ackout;
	private int uid;
	private int userType;
	public LoginParser(String jsonData) {
		super(jsonData);

	}

	@Override
	public void parse(JSONObject jsonObject) {
		token = jsonObject.optString("token");
		ackout = jsonObject.optInt("ackout");
		uid = jsonObject.optInt("uid");
		userType = jsonObject.optInt("user_type");
	}

	public String getToken() {
		return token;
	}

	public int getAckout() {
		return ackout;
	}

	public int getUid() {
		return uid;
	}
	
	public int getUserType() {
		return userType;
	}
	
	/**
	 * True only when user_type is exactly 1; an absent key reads as 0 and gives false.
	 */
	public boolean isBethune() {
		return userType == 1;
	}
	
}
