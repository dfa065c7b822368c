/*
 * Reads an update-check response into UpdateCheck, keeping all five fields as strings, version and
 * uptype included.
 */
package com.sysavex.doctor.json;

import com.sysavex.doctor.model.UpdateCheck;

import org.json.JSONObject;

public class CheckUpdateParser extends JsonParser<JSONObject> {

	private UpdateCheck updateCheck;

	public CheckUpdateParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject jsonData) {

		// Any missing key leaves its field as an empty string, not null.
		updateCheck = new UpdateCheck();
		updateCheck.newinver = jsonData.optString("newinver");
		updateCheck.version = jsonData.optString("version");
		updateCheck.uptype = jsonData.optString("uptype");
		updateCheck.download = jsonData.optString("download");
		updateCheck.description = jsonData.optString("description");

	}

	public UpdateCheck getUpdateCheck() {
		return updateCheck;
	}

}
