package com.sysavex.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysavex.doctor.controller.AccountController;

/**
 * Receives the push client id from the push service (action com.igexin.sdk.action.CLIENT_ID,
 * extra "clientid"), keeps it for getcid() and sends it to the server.
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";

	private static String cid;

	public static String getcid() {
		return cid;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_CLIENT_ID.equals(intent.getAction())) {
			cid = intent.getStringExtra("clientid");
			AccountController.getInstance().pushToken();
		}
	}
}
