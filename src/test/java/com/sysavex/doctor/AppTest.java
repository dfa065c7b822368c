package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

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
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting for the app", condition.getAsBoolean());
	}
}
