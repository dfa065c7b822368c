/*
 * Runs the app under Robolectric against a StubServer, follows the launcher activity past the
 * optional guide pager, then reports what is on screen. The @BeforeClass method runs first and
 * publishes the server's addresses through the api.domain and player.domain system properties
 * before any activity is built. start() then pumps the main looper for five seconds. After that it
 * prints every visible non-empty text and writes the decor view as a PNG to target/start.png.
 */
package com.sysavex.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysavex.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: Robolectric is the host. It starts the stand-in server, launches the app's launcher
 * activity, follows it to MainActivity, prints the texts on screen and saves a PNG of it under target/.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@BeforeClass
	public static void startServer() {
		// Runs once per class, before any test method, so the properties below are set before the
		// first activity is built.
		StubServer server = StubServer.start(0);
		System.setProperty("api.domain", server.baseUrl());
		System.setProperty("player.domain", server.playerDomain());
		System.out.println("stand-in server: " + server.baseUrl());
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the test starts whichever activity
		// the manifest marks as launcher rather than naming one.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		// First open: the guide; its last page's button leads on.
		ViewPager guide = activity.findViewById(R.id.viewPager);
		// A null lookup means the launched screen has no guide pager, so it is already the screen
		// to report and is kept as is.
		if (guide != null) {
			// Jumps to the last page (index count - 1, no smooth scroll) so that page's bt_go
			// button is in place before it is clicked.
			guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
			activity.findViewById(R.id.bt_go).performClick();
			// Robolectric only records the intent a click starts, so the next activity is built
			// here by hand from its component name.
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("screen: " + activity.getClass().getSimpleName());

		// Let the server's answers and the images arrive.
		long until = System.currentTimeMillis() + 5000;
		// A fixed five-second window that idles the main looper every 20 ms; it never ends early
		// once work is done and never waits longer if work is still pending.
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw()
		// render real pixels. The FileOutputStream below fails if target/ does not exist.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}

	/**
	 * Depth-first walk that prints each visible TextView's text in child order. A hidden view
	 * prunes its whole subtree, and buttons are printed too because they are TextViews.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
