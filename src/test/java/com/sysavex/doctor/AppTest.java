package com.sysavex.doctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.User;
import com.sysavex.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
	protected static void click(android.view.View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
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
