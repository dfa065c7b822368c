/*
 * Copies a user's profile from one JSON object into private fields, each exposed by its own
 * getter: name, head image, phone, medical address, integral, identity, credit and user type.
 * Before parse the string getters return null and getUser_type returns 0.
 */
package com.sysavex.doctor.json;

import org.json.JSONObject;

public class UserInfoParser extends JsonParser<JSONObject> {
	private String name;
	private String headimg;
	private String phone;
	private String medical_addr;
	private String integral;
	private String identity;
	private String credit;
	private int user_type;

	public UserInfoParser(String data) {
		super(data);
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// Integral and credit are kept as text. Absent string keys give empty strings, and an
		// absent user_type gives 0.
		name=jsonObject.optString("name");
		headimg=jsonObject.optString("headimg");
		phone=jsonObject.optString("phone");
		medical_addr=jsonObject.optString("medical_addr");
		integral=jsonObject.optString("integral");
		identity=jsonObject.optString("identity");
		credit=jsonObject.optString("credit");
		user_type=jsonObject.optInt("user_type");
	}

	public String getName() {
		return name;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getPhone() {
		return phone;
	}

	public String getMedical_addr() {
		return medical_addr;
	}

	public String getIntegral() {
		return integral;
	}

	public String getIdentity() {
		return identity;
	}

	public String getCredit() {
		return credit;
	}

	public int getUser_type() {
		return user_type;
	}
}
