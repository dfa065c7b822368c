/*
 * Checks the shared HttpClient against the test server: every post carries the auth parameters set
 * by login until they are cleared or replaced, a refused connection and an unknown path both reach
 * onTaskFaild with code 2, and a request held at the server does not break one sent meanwhile.
 * Each test posts, waits with idleUntil for a flag set by a NetworkResponse callback, then
 * asserts.
 */
package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.RequestParams;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.net.HttpClient;
import com.sysavex.doctor.net.NetworkResponse;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HttpClientTest extends AppTest {

	/** Posts to a user-only endpoint and answers the envelope's status. */
	private static int statusOfUserOnlyCall() throws Exception {
		// A one-slot array rather than a local, because the anonymous callback can only capture
		// effectively final variables; it stays null until onSuccess runs, which is what idleUntil
		// waits for.
		String[] body = new String[1];
		HttpClient.getInstance().post(API.collectionList(), new RequestParams("type", "4"), new NetworkResponse(null) {
			@Override
			public void onSuccess(String content) {
				body[0] = content;
			}
		});
		idleUntil(() -> body[0] != null);
		// optInt answers 0 when the envelope has no status, so a missing field reads the same as a
		// refusal.
		return new JSONObject(body[0]).optInt("status");
	}

	@Test
	public void everyRequestCarriesTheAuthParamsUntilTheyAreCleared() throws Exception {
		login("13800000001");
		assertEquals(1, statusOfUserOnlyCall());

		HttpClient.getInstance().clearAuthParams();
		assertEquals(0, statusOfUserOnlyCall());

		HashMap<String, String> auth = new HashMap<>();
		auth.put("atk", "not-a-token");
		// A token the server does not know must not count as a login: the call answers 0, as with
		// no auth at all.
		HttpClient.getInstance().addAuthParams(auth);
		assertEquals(0, statusOfUserOnlyCall());
	}

	@Test
	public void aFailedRequestReachesOnTaskFaild() throws Exception {
		int closedPort;
		// Binding port 0 picks a free port, and try-with-resources closes it again, so nothing
		// listens there when the post is made.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		for (String url : new String[] { "http://127.0.0.1:" + closedPort + "/apiv1_banner/",
				server().baseUrl() + "no_such_path" }) {
			int[] failure = { -1 };
			boolean[] finished = { false };
			HttpClient.getInstance().post(url, new NetworkResponse(new TaskListener<String>() {
				public void onTaskStart() {
				}

				public void onTaskSuccess(String result) {
				}

				public void onTaskFaild(int errorCode, String reason) {
					failure[0] = errorCode;
				}

				public void onTaskFinish() {
					finished[0] = true;
				}
			}) {
				@Override
				public void onSuccess(String content) {
				}
			});
			idleUntil(() -> finished[0]);
			// The url is the assert message, so a failure names which of the two cases missed code
			// 2.
			assertEquals(url, 2, failure[0]);
		}
	}

	@Test
	public void aRequestHeldAfterItGotItsConnectionStillAnswersWhenAnotherRunsMeanwhile() throws Exception {
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch otherFinished = new CountDownLatch(1);
		// The request ending in ?held stays at the server until otherFinished is counted down,
		// which only the other request's onFinish can do first. held opens once the held request
		// arrives, so the loop sends the second request only after the first has its connection;
		// the second iteration's await returns at once.
		holdRequests(uri -> uri.endsWith("?held"), held, otherFinished);
		List<String> failures = new ArrayList<>();
		int[] finished = { 0 };
		for (String url : new String[] { API.getBanner() + "?held", API.getBanner() }) {
			HttpClient.getInstance().post(url, new NetworkResponse(null) {
				@Override
				public void onSuccess(String content) {
				}

				@Override
				public void onFailure(String message) {
					failures.add(message);
				}

				@Override
				public void onFinish() {
					finished[0]++;
					otherFinished.countDown();
				}
			});
			held.await(5, TimeUnit.SECONDS);
		}
		idleUntil(() -> finished[0] == 2);
		assertEquals(List.of(), failures);
	}
}
