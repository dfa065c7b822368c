/*
 * Reads the out_trade_no field from a payment response; it is an empty string when the key is
 * absent.
 */
package com.sysavex.doctor.json;

import org.json.JSONObject;

/**
 * 支付宝
 * 
 *
 */
public class AliPayParser extends JsonParser<JSONObject> {

	private String out_trade_no;

	public AliPayParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonObject) {
		out_trade_no = jsonObject.optString("out_trade_no");

	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

}
