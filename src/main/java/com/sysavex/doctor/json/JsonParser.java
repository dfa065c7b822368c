/*
 * Base for the response parsers. The constructor parses the whole text, takes "status" and "msg"
 * from the root, and hands the "data" value to the subclass's parse before the subclass
 * constructor body runs.
 */
package com.sysavex.doctor.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser<T> {
	private JSONObject rootObject;
	public static final int OK = 1;
	public static final int ERROR = 0;

	/**
	 * Stays ERROR when the input is null or is not a JSON object; otherwise it holds "status",
	 * which reads as 0 when absent.
	 */
	private int resultCode = ERROR;
	private String msg;

	public JsonParser(String jsonData) {
		if (jsonData == null) {
			resultCode = ERROR;
			msg = "数据不能为空!";
		} else {
			try {
				rootObject = new JSONObject(jsonData);
				resultCode = rootObject.optInt("status");
				msg = rootObject.optString("msg");
				T params;
				// The cast is unchecked under erasure, so data of the wrong kind only fails on
				// entry to parse, where it surfaces as the caught ClassCastException.
				if ((params = (T) rootObject.opt("data")) != null
						&& !TextUtils.isEmpty(params.toString())) {
					try {
						// This runs before subclass field initializers, so a subclass field set in
						// parse must not have an initializer, or it would be reset afterwards.
						parse(params);
					} catch (ClassCastException e) {
						e.printStackTrace();
						onClassCastException();
					}
				} else {
					// Missing data and empty data text take the same fallback as a wrong-typed
					// value.
					onClassCastException();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public abstract void parse(T params) throws JSONException;

	protected JSONObject getRootObject() {
		return rootObject;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getMsg() {
		return msg;
	}

	public void onClassCastException() {

	}
}
