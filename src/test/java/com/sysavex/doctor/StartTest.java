/*
 * Robolectric tests that walk the app from its first launch. The guide pager hands off to
 * MainActivity and clears the first-open flag, so a second guide opens straight into MainActivity.
 * MainActivity's tabs are checked for filled lists and visible sections, and a recreated
 * MainActivity is checked for keeping its tab fragments. List sizes are awaited through idleUntil
 * conditions before the fixed asserts run.
 */
package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.ui.GuiderActivity;
import com.sysavex.doctor.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class StartTest extends AppTest {

	@Test
	public void firstOpenShowsTheGuideAndLaterOpensGoStraightToMain() {
		GuiderActivity guide = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps without animation to the last page (index 3 of 4) before bt_go is pressed.
		pager.setCurrentItem(3, false);
		guide.findViewById(R.id.bt_go).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The second GuiderActivity below depends on this flag staying set within the same test.
		assertFalse(Config.isFirstOpenApp());

		GuiderActivity again = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		// On a later open the guide finishes at once and starts MainActivity instead of showing
		// its pages.
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainOpensOnTheCourseTabWithBannersCoursesAndInterview() {
		MainActivity main = startApp();
		ListView courses = main.findViewById(R.id.list_course);
		// Waits for more than 4 course rows before the banner and item checks run.
		idleUntil(() -> courses.getAdapter().getCount() > 4);
		ViewPager banners = main.findViewById(R.id.viewPager2);
		idleUntil(() -> banners.getAdapter().getCount() == 2);
		assertEquals(2, banners.getAdapter().getCount());
		// header, course title, courses, interview title, one interview
		BaseSearch first = (BaseSearch) courses.getAdapter().getItem(1);
		// Index 1 is the course section's title row, so its title is that section label.
		assertEquals("推荐课程", first.title);
		BaseSearch last = (BaseSearch) courses.getAdapter().getItem(courses.getAdapter().getCount() - 1);
		// Only a non-empty title is required of the last row, the interview entry.
		assertTrue(last.title.length() > 0);
	}

	@Test
	public void theOtherTabsOpenWithTheirContent() {
		MainActivity main = startApp();
		// tv_expert_play switches to the expert-play list, which must grow past 4 rows.
		click(main.findViewById(R.id.tv_expert_play));
		idleUntil(() -> count(main, R.id.list_play) > 4);

		click(main.findViewById(R.id.rb_consultation));
		idleUntil(() -> count(main, R.id.list_news) > 5);

		click(main.findViewById(R.id.rb_discover));
		// The discover tab is checked only for its lecturer section being visible, not for loaded
		// content.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_lecturer).getVisibility());

		click(main.findViewById(R.id.rb_interview));
		assertEquals(View.VISIBLE, main.findViewById(R.id.room_scroll).getVisibility());
		click(main.findViewById(R.id.rb_account));
		TextView name = main.findViewById(R.id.account_bt_login_regiest);
		// Before login the account button shows the login/register label rather than a user name.
		assertEquals(main.getString(R.string.btn_login_regiest), name.getText().toString());

		// After login, the interview list must fill and be visible, and the account button must
		// leave the login label; both are awaited because they change after the login.
		login("13800000002");
		idleUntil(() -> count(main, R.id.list_interview) > 0
				&& main.findViewById(R.id.list_interview).getVisibility() == View.VISIBLE);
		idleUntil(() -> !name.getText().toString().equals(main.getString(R.string.btn_login_regiest)));
	}

	@Test
	public void aRecreatedMainReusesItsTabs() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get().findViewById(R.id.rb_interview));
		// Idling the main looper after recreate() lets pending fragment transactions finish before
		// the fragments are counted.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> tabs = main.get().getSupportFragmentManager().getFragments();
		// The course tab and the interview tab opened above are restored rather than added again,
		// and only one of them is shown.
		assertEquals(2, tabs.size());
		assertEquals(1, tabs.stream().filter(f -> !f.isHidden()).count());
	}

	/**
	 * Gives 0 while the list view or its adapter is missing, so conditions can be polled before a
	 * tab has built its list.
	 */
	private static int count(MainActivity main, int listId) {
		ListView list = main.findViewById(listId);
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}
}
