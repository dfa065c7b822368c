// Stand-in for the Getui push SDK's PushManager (not served by Maven Central). There is no push
// service: initialize() hands the app a client id, as the service's broadcast does. The id is random,
// kept in the SharedPreferences "igexin" so it stays the same for one install.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";

	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).apply();
		}
		Intent intent = new Intent(ACTION_CLIENT_ID);
		intent.setPackage(context.getPackageName());
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
