package com.pelvador.playersdk.util;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 直播聊天长轮询：GET url?streamid=..&since=<last id>. The server holds the request until messages
 * newer than since arrive (or ~15 s pass) and answers a JSON array [{"id":n,"text":"..."}]. The
 * answer is handed to the listener on the main thread: the body, the array, then each element.
 */
public class LongPolling {

	private static final int RETRY_DELAY = 2000;

	private final Handler handler;
	private final String url;
	private final String streamid;
	private final OnMessageListener listener;
	private volatile boolean running = false;
	private volatile HttpURLConnection connection;
	private long since = 0;

	public LongPolling(Context context, String url, String streamid, OnMessageListener listener) {
		this.handler = new Handler(context.getMainLooper());
		this.url = url;
		this.streamid = streamid;
		this.listener = listener;
	}

	public void connect() {
		running = true;
		Thread thread = new Thread("LongPolling") {
			@Override
			public void run() {
				while (running) {
					if (!poll() && running) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public void disconnect() {
		running = false;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * One request; false when it failed (the loop then waits before the next one).
	 */
	private boolean poll() {
		HttpURLConnection conn = null;
		try {
			String reqUrl = url + (url.contains("?") ? "&" : "?") + "streamid="
					+ URLEncoder.encode(streamid, "UTF-8") + "&since=" + since;
			conn = (HttpURLConnection) new URL(reqUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			connection = conn;
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			final String body = out.toString("UTF-8");
			final JSONArray array = new JSONArray(body);
			for (int i = 0; i < array.length(); i++) {
				long id = array.getJSONObject(i).optLong("id");
				if (id > since) {
					since = id;
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!running) {
						return;
					}
					listener.onMessage(body);
					listener.onMessage(array);
					for (int i = 0; i < array.length(); i++) {
						listener.onMessage(array.optJSONObject(i));
					}
				}
			});
			return true;
		} catch (Exception e) {
			if (running) {
				SysUtil.print("LongPolling------------->" + e);
			}
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			connection = null;
		}
	}

	/**
	 * Callbacks for the answers; override the forms needed (the defaults do nothing).
	 */
	public static class OnMessageListener {

		public void onMessage(String response) {
		}

		public void onMessage(JSONObject response) {
		}

		public void onMessage(JSONArray response) {
		}
	}
}
