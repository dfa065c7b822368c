package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.utils.SecurityUtils;
import com.sysavex.doctor.net.HttpClient;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.stub.Store;
import com.sysavex.stub.StubServer;

import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The tests' host: one stand-in server per JVM, the two settings pointing the app at it, a fresh
 * app state per test, and the main-looper loop that lets the app's callbacks arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static StubServer server;

	protected static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("api.domain", server.baseUrl());
		System.setProperty("player.domain", server.playerDomain());
		return server;
	}

	/** Runs before Robolectric creates the app, so MainApplication's API.initAPI() sees the settings. */
	@BeforeClass
	public static void settings() {
		server();
	}

	@Before
	public void freshAppState() throws Exception {
		// The app's singletons are static and outlive one test's Application: start each test anew.
		for (String name : new String[] { "controller.AccountController", "controller.CourseController",
				"controller.DiscussionsController", "controller.FindController", "controller.InformationController",
				"net.HttpClient" }) {
			Class<?> type = Class.forName("com.sysavex.doctor." + name);
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// The device's part: an SD card is there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The app's start: the launcher activity (not the first open), followed to MainActivity. */
	protected static MainActivity startApp() {
		Config.setIsFirstOpenApp(false);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity launcher = build(launch);
		return follow(launcher, MainActivity.class);
	}

	/** The activity that `from` started last, created and shown as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return expected.cast(build(next));
	}

	private static Activity build(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 10_000_000));

	/** A phone number no other test has used. */
	protected static String newPhone() {
		return String.format("139%08d", PHONES.incrementAndGet() % 100_000_000);
	}

	/** A new user registered at the stand-in (password 123456, identity 1) as the app registers: {phone, token}. */
	protected static String[] register() {
		String phone = newPhone();
		api("Apiv1_code/authcode", "phone", phone, "tms", "1", "reqmode", "1");
		JSONObject reg = JSON.parseObject(api("Apiv1_Reg", "phone", phone, "ptxt", SecurityUtils.md5("123456"),
				"identity", "1", "code", server().store().code(phone, "1")));
		assertEquals(reg.toJSONString(), 1, reg.getIntValue("status"));
		return new String[] { phone, reg.getJSONObject("data").getString("token") };
	}

	/** A new user, logged in through the app. */
	protected static Store.User newUser() {
		String phone = register()[0];
		login(phone);
		return server().store().user(phone);
	}

	/** A form POST to the stand-in as another party sends it (another client, the payment provider): the answer. */
	protected static String api(String path, String... form) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The device's part: Wi-Fi connected, or only mobile data; the caller announces it as its screens expect. */
	protected static void setWifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
	}

	/** Logs a seeded user in (password 123456) through the app's own AccountController. */
	protected static void login(String phone) {
		AccountController.getInstance().login(phone, "123456", new TaskListener<User>() {
			public void onTaskStart() {
			}

			public void onTaskSuccess(User user) {
			}

			public void onTaskFaild(int errorCode, String reason) {
			}

			public void onTaskFinish() {
			}
		});
		idleUntil(() -> AccountController.getInstance().isLogin());
	}

	/** Clicks a view and lets the main looper run what the click posted (fragment transactions...). */
	protected static void click(View view) {
		assertNotNull("no such view", view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last toast shown. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Idles the main looper until the condition holds (the app's network callbacks are posted there). */
	protected static void idleUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting for the app (last toast: " + toast() + ")", condition.getAsBoolean());
	}

	/**
	 * Lets the app's requests still in flight answer within this test (for at most 5 s), so that no
	 * answer lands in the next test (a late user refresh would write user.dat there and log it in).
	 */
	@After
	public void letRequestsInFlightAnswer() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) loopjClient().getThreadPool();
		long deadline = System.currentTimeMillis() + 5_000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20); // and the worker threads the answers start (user.dat writes)
		} while ((pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
				&& System.currentTimeMillis() < deadline);
	}

	/**
	 * Holds each request whose URI matches, once it has its connection: counts `arrived` down, then
	 * waits (at most 5 s) for `release` before it goes on.
	 */
	protected static void holdRequests(Predicate<String> uri, CountDownLatch arrived, CountDownLatch release)
			throws Exception {
		((AbstractHttpClient) loopjClient().getHttpClient()).addRequestInterceptor((request, context) -> {
			if (uri.test(request.getRequestLine().getUri())) {
				arrived.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
		}, 0);
	}

	/** The loopj client inside the app's HttpClient. */
	protected static AsyncHttpClient loopjClient() throws Exception {
		Field client = HttpClient.class.getDeclaredField("asyncHttpClient");
		client.setAccessible(true);
		return (AsyncHttpClient) client.get(HttpClient.getInstance());
	}
}
