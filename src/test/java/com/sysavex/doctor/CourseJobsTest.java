/*
 * End-to-end tests of the app's course area. Each test drives real activities under Robolectric
 * against the shared StubServer through AppTest's helpers, then checks lists, toasts and started
 * intents against the server's Store. Replies that arrive in real time are awaited with idleUntil,
 * while timers such as banner auto-scroll and the one-second media are moved on with later, which
 * advances the main looper's clock. Request interceptors, added through holdRequests or straight
 * on the loopj client, pause or fail chosen requests to stage races: late answers, pulls before an
 * answer, failed first loads. The private helpers at the end read adapters with header and footer
 * wrappers removed, open courses, answer exams, and simulate pulls and scrolls to a list's end.
 */
package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Exam;
import com.sysavex.doctor.model.ExamResult;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.doctor.ui.account.LoginActivity;
import com.sysavex.doctor.ui.college.ArticleMoreActivity;
import com.sysavex.doctor.ui.college.CourseFragment;
import com.sysavex.doctor.ui.college.HistoryVideoActivity;
import com.sysavex.doctor.ui.college.SearchActivity;
import com.sysavex.doctor.ui.college.collegenew.BasisCourseActivity;
import com.sysavex.doctor.ui.college.collegenew.EliteActivity;
import com.sysavex.doctor.ui.college.collegenew.InformationServeActivity;
import com.sysavex.doctor.ui.college.collegenew.OnlineVideoPlayActivity;
import com.sysavex.doctor.ui.college.collegenew.SeriesCourseListActivity;
import com.sysavex.doctor.ui.college.collegenew.SeriesCoursesActivity;
import com.sysavex.doctor.ui.college.exam.ExamFirstActivity;
import com.sysavex.doctor.ui.college.exam.ExamMultiActivity;
import com.sysavex.doctor.ui.college.exam.ExamRadioActivity;
import com.sysavex.doctor.ui.college.exam.ExamResultActivity;
import com.sysavex.doctor.ui.consultation.ArticleGuideDetailActivity;
import com.sysavex.stub.Store;

import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends AppTest, so each test starts with cleared controller singletons, the server settings in
 * place, and a wait after it for requests still in flight.
 */
public class CourseJobsTest extends AppTest {


	@Test
	public void j1CourseHomeTurnsItsBannersShowsCoursesAndInterviewAndRefreshes() throws Exception {
		MainActivity main = startApp();
		ListView list = main.findViewById(R.id.list_course);
		ViewPager banners = main.findViewById(R.id.viewPager2);
		// Both conditions are needed: the list fills from one reply and the banner pager from
		// another, and either may come first.
		idleUntil(() -> data(list).getCount() > 4 && banners.getAdapter().getCount() == 2);
		assertEquals(0, banners.getCurrentItem());
		// 3100 ms is just past one auto-scroll period as these asserts expect it, so exactly one
		// turn happens. With two banners the second turn wraps back to page 0.
		later(3100);
		assertEquals(1, banners.getCurrentItem());
		later(3100);
		assertEquals(0, banners.getCurrentItem());

		// Rows are one title row, then the recommended courses, then the interview title and one
		// more row. For example, 4 recommended courses give 7 rows with the interview title at
		// position 5.
		int recommended = (int) server().store().courses().stream().filter(c -> c.getBooleanValue("recommend")).count();
		assertEquals(recommended + 3, data(list).getCount());
		assertEquals("推荐课程", item(list, 0).title);
		assertEquals("热点专访", item(list, recommended + 1).title);
		// scrolled down to the interview title and back up, the course title reuses its row
		View row = data(list).getView(recommended + 1, null, list);
		assertNotNull(((TextView) row.findViewById(R.id.tv_title)).getCompoundDrawables()[0]);
		// The interview title row is passed back in as convertView, so the adapter must reset the
		// left drawable it set there, or the course title would keep the interview's icon.
		row = data(list).getView(0, row, list);
		assertEquals("推荐课程", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertNull(((TextView) row.findViewById(R.id.tv_title)).getCompoundDrawables()[0]);

		// another learner finishes the first course; pulling the list down shows the new count
		int id = item(list, 1).id;
		List<Object> answers = new ArrayList<>();
		newUser();
		CourseController.getInstance().completeOnlineCourse(id, reply(answers));
		idleUntil(() -> answers.equals(List.of("课程完成")));
		// The expected text is the seeded completion count plus every Store completion whose key
		// ends in ":" and the course id. The keys have the form uid:courseId.
		String learners = (course(id).getIntValue("complete")
				+ server().store().completions().stream().filter(k -> k.endsWith(":" + id)).count()) + "人已学";
		SwipeRefreshLayout pull = main.findViewById(R.id.layout_refresh);
		pull(pull);
		// Also waits for the spinner to stop, so the refresh has fully ended before the counts
		// below are compared.
		idleUntil(() -> !pull.isRefreshing() && learners.equals(rowText(list, 1, R.id.tv_learning_number)));
		assertEquals(recommended + 3, data(list).getCount());
		assertEquals(2, banners.getAdapter().getCount());
	}

	@Test
	public void j2BannersOpenTheirNewsPageAndPlaybackWithTheirId() throws Exception {
		MainActivity main = startApp();
		ViewPager banners = main.findViewById(R.id.viewPager2);
		idleUntil(() -> banners.getAdapter().getCount() == 2);
		// Banner 0 is expected to carry news id 301 and banner 1 a live id of 12, as the Store
		// seeds them.
		click(banners.getChildAt(0));
		ArticleGuideDetailActivity news = follow(main, ArticleGuideDetailActivity.class);
		assertEquals(301, news.getIntent().getIntExtra("id", -1));
		assertTrue(shadowOf((android.webkit.WebView) news.findViewById(R.id.webView)).getLastLoadedUrl()
				.endsWith("page/xtzx_xwxq.html?id=301"));

		later(3100); // the pager turns to the video banner by itself
		click(banners.getChildAt(1));
		HistoryVideoActivity playback = follow(main, HistoryVideoActivity.class);
		// Announces Wi-Fi to the playback screen once it is up, before its title is awaited.
		network(true);
		assertEquals(12, playback.getIntent().getIntExtra("id", 0));
		TextView title = playback.findViewById(R.id.tv_title);
		idleUntil(() -> title.getText().length() > 0);
		assertEquals(server().store().lives().stream().filter(l -> l.getIntValue("id") == 12).findFirst().get()
				.getString("title"), title.getText().toString());
	}

	@Test
	public void bannersGoneOnARefreshLeaveNoStaleBannerToTap() throws Exception {
		MainActivity main = startApp();
		ViewPager banners = main.findViewById(R.id.viewPager2);
		// Waits for the pager's child views as well as the adapter count, so there are built
		// banner pages that a stale state could leave behind.
		idleUntil(() -> banners.getAdapter().getCount() == 2 && banners.getChildCount() == 2);
		// Drains the first load's requests so the pull's reply is the only one that changes the
		// banners.
		letRequestsInFlightAnswer();
		// Store exposes no setter for its banners, so the private list is emptied in place through
		// reflection. The server reads that same list.
		Field f = Store.class.getDeclaredField("banners");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<JSONObject> seeded = (List<JSONObject>) f.get(server().store());
		List<JSONObject> kept = new ArrayList<>(seeded);
		seeded.clear(); // the backend takes its banners down
		try {
			pull(main.findViewById(R.id.layout_refresh));
			letRequestsInFlightAnswer();
			// Both the adapter and the pager's children must be empty. A child left behind would
			// be a banner the user could still tap.
			assertEquals(0, banners.getAdapter().getCount());
			assertEquals(0, banners.getChildCount());
		} finally {
			// The server is one per JVM, so the seeded banners must come back for later tests even
			// if an assert above fails.
			seeded.addAll(kept);
		}
	}

	@Test
	public void j3BasicCoursesByClassPageAndOpen() {
		MainActivity main = startApp();
		BasisCourseActivity basis = open(main, R.id.tv_basis, BasisCourseActivity.class);
		ViewPager pages = basis.findViewById(R.id.viewPager);
		// Pages are found by child order, so page 0 is the first class, category 5, and page 1 is
		// category 6.
		ListView doctors = pageList(pages, 0);
		idleUntil(() -> count(doctors) == 2);
		assertEquals(ids(5), idsOf(doctors));
		pages.setCurrentItem(1);
		ListView nurses = pageList(pages, 1);
		idleUntil(() -> idsOf(nurses).equals(ids(6)));
		// The whole category fits in the first page, so the page asked for at the end must add
		// nothing, not repeat the rows.
		loadMore(nurses);
		assertEquals(ids(6), idsOf(nurses));
		clickRow(nurses, 0);
		assertEquals(ids(6).get(0).intValue(), openedCourse(basis));
	}

	@Test
	public void aClassListPulledEmptiesAtOnce() throws Exception {
		MainActivity main = startApp();
		ViewPager pages = open(main, R.id.tv_basis, BasisCourseActivity.class).findViewById(R.id.viewPager);
		ListView doctors = pageList(pages, 0);
		idleUntil(() -> count(doctors) == 2);
		// The first load has settled before the pull, so the held request is the pull's reload.
		pullThenLook(pages.getChildAt(0).findViewById(R.id.layout_refresh), doctors, API.collegeList());
	}

	@Test
	public void aClassLeftBeforeItsAnswerLeavesTheClassShownAlone() throws Exception {
		MainActivity main = startApp();
		// 5 is the category of the first tab, whose rows must survive the second tab's late
		// answer.
		turnAwayAndBackBeforeTheAnswer(open(main, R.id.tv_basis, BasisCourseActivity.class).findViewById(R.id.viewPager), 5);
	}

	@Test
	public void j4EliteCoursesByTab() throws Exception {
		MainActivity main = startApp();
		EliteActivity elite = open(main, R.id.tv_jingying, EliteActivity.class);
		ViewPager pages = elite.findViewById(R.id.viewPager);
		ListView access = pageList(pages, 0);
		// At least two rows appear before settle lets any second load arrive. The exact comparison
		// afterwards would catch rows added twice.
		idleUntil(() -> count(access) >= 2);
		settle();
		// the first tab view built loads the first page (EliteActivity:89-94), shown once
		assertEquals(ids(9), idsOf(access));
		pages.setCurrentItem(1);
		ListView clinical = pageList(pages, 1);
		idleUntil(() -> idsOf(clinical).equals(ids(10)));
		loadMore(clinical);
		assertEquals(ids(10), idsOf(clinical));
		// Row 1 checks that a tap opens the tapped row's course, not the first row's.
		clickRow(clinical, 1);
		assertEquals(ids(10).get(1).intValue(), openedCourse(elite));
	}

	@Test
	public void anEliteListPulledEmptiesAtOnce() throws Exception {
		MainActivity main = startApp();
		ViewPager pages = open(main, R.id.tv_jingying, EliteActivity.class).findViewById(R.id.viewPager);
		ListView access = pageList(pages, 0);
		idleUntil(() -> idsOf(access).equals(ids(9)));
		pullThenLook(pages.getChildAt(0).findViewById(R.id.layout_refresh), access, API.collegeList());
	}

	@Test
	public void anEliteTabLeftBeforeItsAnswerLeavesTheTabShownAlone() throws Exception {
		MainActivity main = startApp();
		turnAwayAndBackBeforeTheAnswer(open(main, R.id.tv_jingying, EliteActivity.class).findViewById(R.id.viewPager), 9);
	}

	@Test
	public void j5InformationServiceCourses() {
		MainActivity main = startApp();
		InformationServeActivity serve = open(main, R.id.tv_serve, InformationServeActivity.class);
		ListView list = serve.findViewById(R.id.lv_serviceList);
		idleUntil(() -> idsOf(list).equals(ids(11)));
		loadMore(list);
		assertEquals(ids(11), idsOf(list));
		clickRow(list, 0);
		assertEquals(ids(11).get(0).intValue(), openedCourse(serve));
	}

	@Test
	public void theServiceListPulledEmptiesAtOnce() throws Exception {
		MainActivity main = startApp();
		InformationServeActivity serve = open(main, R.id.tv_serve, InformationServeActivity.class);
		ListView list = serve.findViewById(R.id.lv_serviceList);
		idleUntil(() -> count(list) > 0);
		pullThenLook(serve.findViewById(R.id.layout_refresh), list, API.collegeList());
	}

	@Test
	public void j6SeriesAndASeriesCourses() {
		MainActivity main = startApp();
		SeriesCoursesActivity series = open(main, R.id.tv_course, SeriesCoursesActivity.class);
		android.widget.GridView grid = series.findViewById(R.id.gridList);
		idleUntil(() -> grid.getAdapter().getCount() == 3);
		// Taps the third series in the grid, at position 2.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
		SeriesCourseListActivity courses = follow(series, SeriesCourseListActivity.class);
		assertEquals("血液透析系列课程", text(courses, R.id.tv_title));
		ListView list = courses.findViewById(R.id.lv_serviceList);
		idleUntil(() -> count(list) == 6);
		loadMore(list);
		// The chosen series holds courses 6 down to 1, newest first. After the page asked for at
		// the end, nothing is repeated.
		assertEquals(List.of(6, 5, 4, 3, 2, 1), idsOf(list));
		// Position 5 is the last row, which should open course 1.
		clickRow(list, 5);
		assertEquals(1, openedCourse(courses));
	}

	@Test
	public void theSeriesGridPulledEmptiesAtOnce() throws Exception {
		MainActivity main = startApp();
		SeriesCoursesActivity series = open(main, R.id.tv_course, SeriesCoursesActivity.class);
		android.widget.GridView grid = series.findViewById(R.id.gridList);
		idleUntil(() -> grid.getAdapter().getCount() == 3);
		pullThenLook(series.findViewById(R.id.layout_refresh), grid, API.seriesCourseList());
	}

	@Test
	public void aSeriesListPulledEmptiesAtOnce() throws Exception {
		MainActivity main = startApp();
		SeriesCoursesActivity series = open(main, R.id.tv_course, SeriesCoursesActivity.class);
		android.widget.GridView grid = series.findViewById(R.id.gridList);
		idleUntil(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
		SeriesCourseListActivity courses = follow(series, SeriesCourseListActivity.class);
		ListView list = courses.findViewById(R.id.lv_serviceList);
		idleUntil(() -> count(list) > 0);
		pullThenLook(courses.findViewById(R.id.layout_refresh), list, API.seriesCourseDetailList());
	}

	@Test
	public void aSeriesLoadThatFailedCanBePulledAgain() throws Exception {
		MainActivity main = startApp();
		AtomicBoolean failed = new AtomicBoolean();
		((AbstractHttpClient) loopjClient().getHttpClient()).addRequestInterceptor((request, context) -> {
			if (API.seriesCourseList().endsWith(request.getRequestLine().getUri()) && !failed.getAndSet(true)) {
				throw new UnknownHostException("offline"); // the first load finds no network
			}
		}, 0);
		SeriesCoursesActivity series = open(main, R.id.tv_course, SeriesCoursesActivity.class);
		// The failed load must show the no-data layout while the pull layout stays visible, so the
		// user can still pull to retry.
		idleUntil(() -> series.findViewById(R.id.layout_noData).getVisibility() == View.VISIBLE);
		SwipeRefreshLayout pull = series.findViewById(R.id.layout_refresh);
		assertTrue(pull.isShown());
		pull(pull);
		android.widget.GridView grid = series.findViewById(R.id.gridList);
		idleUntil(() -> grid.getAdapter().getCount() == 3);
		assertTrue(grid.isShown());
		assertEquals(View.GONE, series.findViewById(R.id.layout_noData).getVisibility());
	}

	@Test
	public void j7WatchingACourseToTheEndUnlocksTheExam() throws Exception {
		Store.User user = newUser();
		// Drains newUser's own requests before the app starts, so a late user refresh cannot land
		// while the course screen is open.
		letRequestsInFlightAnswer();
		JSONObject course = course(29);
		MainActivity main = startApp();
		// Registers every video of course 29 as one second long, so playback ends by clock
		// advances alone.
		media(course);
		OnlineVideoPlayActivity play = openCourse(main, 29, true);
		assertEquals(course.getString("title"), text(play, R.id.tv_title));
		assertEquals(View.GONE, play.findViewById(R.id.ll_login).getVisibility());
		ListView videos = videoList(play);
		int n = course.getJSONArray("videos").size();
		// Waits for more rows than videos. The list shows the videos first, then at least one more
		// row.
		idleUntil(() -> count(videos) > n);
		assertEquals("1." + course.getJSONArray("videos").getJSONObject(0).getString("title"),
				((TextView) ((android.view.ViewGroup) play.findViewById(R.id.play_list_view)).getChildAt(0)).getText());
		// The row of the playing video is drawn in the blue color resource, which is how every
		// playback assert here finds the current video.
		assertEquals(blue(play), rowColor(videos, 0)); // Wi-Fi and logged in: the first video plays
		click(play.findViewById(R.id.btn_exam));
		// Before every video has played, the exam button answers only with a toast.
		assertEquals("课程未看完，不能考试", toast());

		// One second per video plus half a second: for 3 videos, 3500 ms plays the whole chain in
		// order and lets the completion report go out.
		later(1000L * n + 500);
		// The server records a completion as uid:courseId.
		idleUntil(() -> server().store().completions().contains(user.uid + ":29"));
		assertEquals(blue(play), rowColor(videos, n - 1));
		// The exam button works only once the completion reply has come back, so it is tapped
		// until a screen starts.
		tapUntilStarted(play, R.id.btn_exam);
		assertEquals(29, follow(play, ExamFirstActivity.class).getIntent().getIntExtra("id", 0));
		// Position 2 counts the list's own numbering; the data adapter that rowColor reads calls
		// it row 1.
		videos.performItemClick(videos, 2, 0); // the user chooses the second video again
		assertEquals(blue(play), rowColor(videos, 1));
		assertTrue(server().store().watchRecords(user.uid).stream().anyMatch(w -> w.kind().equals("course") && w.id() == 29));
	}

	@Test
	public void j7AVideoChosenWhileLoggedOutAndTheMembersOnlyGate() throws Exception {
		List<android.media.MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer the app creates. An empty list proves that nothing started to
		// play.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity main = startApp();
		media(course(17));
		OnlineVideoPlayActivity play = openCourse(main, 17, true);
		assertEquals(View.VISIBLE, play.findViewById(R.id.ll_login).getVisibility());
		ListView videos = videoList(play);
		idleUntil(() -> count(videos) > 3);
		videos.performItemClick(videos, 1, 0);
		assertEquals("请登录", toast());
		// A logged-out tap on a video must create no player at all.
		assertTrue(players.isEmpty());

		newUser(); // an ordinary user: the members-only course stays shut
		// A plain user's login reloads the screen, which shows the members-only gate for course
		// 17.
		idleUntil(() -> play.findViewById(R.id.ll_vip).getVisibility() == View.VISIBLE);
		videos.performItemClick(videos, 1, 0);
		// Gives the tap time to act before checking that the gate still kept any player from being
		// created.
		later(100);
		assertTrue(players.isEmpty());

		// This seeded phone is the member account. Its login should lift the gate and start
		// playback with no tap.
		login("13800000001"); // a member: it plays at once
		letRequestsInFlightAnswer();
		idleUntil(() -> play.findViewById(R.id.ll_vip).getVisibility() != View.VISIBLE && !players.isEmpty());
		later(100);
		assertTrue(players.get(players.size() - 1).isPlaying());

		// Course 5 opened on mobile data must wait for a tap and say so in the awaited toast.
		openCourse(main, 5, false); // on mobile data a free course waits for a tap
		idleUntil(() -> "非WIFI需手动点击播放".equals(toast()));
	}

	@Test
	public void aVideoPickedInThePlayersListIsTheOneFollowedOn() throws Exception {
		newUser();
		letRequestsInFlightAnswer();
		MainActivity main = startApp();
		media(course(29));
		OnlineVideoPlayActivity play = openCourse(main, 29, true);
		ListView videos = videoList(play);
		idleUntil(() -> count(videos) > 3);
		assertEquals(blue(play), rowColor(videos, 0));
		// Taps the third video in the player's own list. The course list must follow the choice.
		click(playlistRow(play, 2)); // the player's own list: the last of the three videos
		assertEquals(blue(play), rowColor(videos, 2));
		// The video lasts one second, so 1500 ms passes its end. Being the last video, nothing
		// follows it and the highlight stays.
		later(1500); // it plays to its end, and no other video follows
		assertEquals(blue(play), rowColor(videos, 2));
	}

	@Test
	public void aVideoStartedByHandOnMobileDataIsFollowedByTheNext() throws Exception {
		newUser();
		letRequestsInFlightAnswer();
		MainActivity main = startApp();
		media(course(29));
		OnlineVideoPlayActivity play = openCourse(main, 29, false);
		ListView videos = videoList(play);
		idleUntil(() -> "非WIFI需手动点击播放".equals(toast()) && count(videos) > 3);
		// On mobile data nothing starts by itself, so the first video is started by hand from the
		// player's list.
		click(playlistRow(play, 0));
		later(1500); // the first video ends: the second plays
		assertEquals(blue(play), rowColor(videos, 1));
	}

	@Test
	public void aNetworkChangeDuringPlaybackKeepsTheVideoPlaying() throws Exception {
		newUser();
		letRequestsInFlightAnswer();
		MainActivity main = startApp();
		media(course(29));
		OnlineVideoPlayActivity play = openCourse(main, 29, true);
		ListView videos = videoList(play);
		idleUntil(() -> count(videos) > 3);
		// After 1500 ms the first video has ended and the second plays on its own.
		later(1500); // the first video ends: the second plays
		assertEquals(blue(play), rowColor(videos, 1));
		// A repeated connectivity broadcast must not reload the screen and restart from the first
		// video.
		network(true); // the Wi-Fi reconnects
		letRequestsInFlightAnswer();
		assertEquals(blue(play), rowColor(videos, 1));
	}

	@Test
	public void aCourseOpenedOnWifiThatDroppedToMobileDataWaitsForATapAfterLogin() throws Exception {
		MainActivity main = startApp();
		openCourse(main, 5, true);
		// The broadcast reports Wi-Fi disconnected while mobile data is still the active network.
		network(false); // the Wi-Fi drops (still switched on), mobile data carries on
		letRequestsInFlightAnswer();
		// The login reloads the screen, which must now see mobile data and wait for a tap.
		newUser();
		idleUntil(() -> "非WIFI需手动点击播放".equals(toast()));
	}

	@Test
	public void j8ShareACourse() throws Exception {
		MainActivity main = startApp();
		OnlineVideoPlayActivity play = openCourse(main, 25, true);
		click(play.findViewById(R.id.btn_share));
		// The share intent starts once the screen's preparation finishes, so the test waits for it
		// to appear.
		idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith(course(25).getString("title")));
		assertTrue(text, text.endsWith("page/share.html?type=course&id=25"));
		// The share also attaches a stream, checked only for presence.
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void j9LikeAndFavouriteStayOnReopeningAndUndo() throws Exception {
		MainActivity main = startApp();
		OnlineVideoPlayActivity play = openCourse(main, 21, true);
		click(play.findViewById(R.id.rb_good));
		// Tapped while logged out, like only shows the awaited toast.
		assertEquals("请登录", toast());
		Store.User user = newUser();
		letRequestsInFlightAnswer(); // the screen reloads for the user who logged in
		// The like count shown is read as the baseline, since other tests may have liked course 21
		// before.
		int likes = Integer.parseInt(text(play, R.id.rb_good));
		click(play.findViewById(R.id.rb_good));
		idleUntil(() -> "点赞成功".equals(toast()));
		assertEquals(String.valueOf(likes + 1), text(play, R.id.rb_good));
		click(play.findViewById(R.id.rb_save));
		idleUntil(() -> "收藏成功".equals(toast()));
		assertEquals("已收藏", text(play, R.id.rb_save));
		// The Store must hold a mark of type 4 for this user and course 21 after each action.
		assertNotNull(mark(user, 21, server().store().likes()));
		assertNotNull(mark(user, 21, server().store().favourites()));
		// The screen is closed so the reopened one must load the like and favourite state from the
		// server.
		play.finish();

		OnlineVideoPlayActivity again = openCourse(main, 21, true);
		assertEquals(String.valueOf(likes + 1), text(again, R.id.rb_good));
		assertEquals("已收藏", text(again, R.id.rb_save));
		click(again.findViewById(R.id.rb_good));
		idleUntil(() -> "取消点赞成功".equals(toast()));
		click(again.findViewById(R.id.rb_save));
		idleUntil(() -> "取消收藏成功".equals(toast()));
		assertEquals(String.valueOf(likes), text(again, R.id.rb_good));
		assertEquals("未收藏", text(again, R.id.rb_save));
		assertNull(mark(user, 21, server().store().likes()));
		assertNull(mark(user, 21, server().store().favourites()));
	}

	@Test
	public void j10LoggedInFromTheCourseScreenCommentsShowOnceAndOneSentAppears() throws Exception {
		String[] user = register();
		// Posts a comment through the API directly with the new user's token, so the course
		// already has a comment from this account before the app logs in.
		api("apiv1_course/commentSend", "atk", user[1], "course_id", "13", "content", "已有评论");
		MainActivity main = startApp();
		OnlineVideoPlayActivity play = openCourse(main, 13, true);
		ListView list = videoList(play);
		View page = commentTab(play);
		int n = course(13).getJSONArray("videos").size();
		int comments = server().store().comments("course", 13).size();
		// Rows are the n videos, one separating row, then the comments.
		idleUntil(() -> count(list) == n + 1 + comments);
		letRequestsInFlightAnswer();
		// the logged-in reloads' two comment requests are answered only once both were sent
		CountDownLatch bothSent = new CountDownLatch(2);
		holdRequests(uri -> API.onlineCommnetList().endsWith(uri), bothSent, bothSent);
		click(play.findViewById(R.id.tv_login));
		LoginActivity login = follow(play, LoginActivity.class);
		((TextView) login.findViewById(R.id.ed_phone)).setText(user[0]);
		((TextView) login.findViewById(R.id.ed_password)).setText("123456");
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.ed_password));
		click(login.findViewById(R.id.btn_login));
		idleUntil(() -> "登录成功!".equals(toast()) && bothSent.getCount() == 0);
		letRequestsInFlightAnswer();
		// Two comment reloads answered together must not show the comments twice.
		assertEquals(n + 1 + comments, count(list));
		click(page.findViewById(R.id.tv_send_comment));
		assertEquals("请输入评论内容", toast());
		// nanoTime makes the text unique, so finding it proves this send and not an earlier run's
		// comment.
		String words = "讲得清楚 " + System.nanoTime();
		((TextView) page.findViewById(R.id.et_write_comment)).setText(words);
		click(page.findViewById(R.id.tv_send_comment));
		idleUntil(() -> "评论成功".equals(toast()));
		// The new comment is expected first, right after the separating row, so newest is first.
		idleUntil(() -> count(list) > n + 1 && words.equals(rowText(list, n + 1, R.id.tv_content)));
		assertEquals(words, server().store().comments("course", 13).get(0).content());
		// After a successful send the input box is cleared.
		assertEquals("", ((TextView) page.findViewById(R.id.et_write_comment)).getText().toString());
	}

	@Test
	public void j11TheExamPassesAt80OffersRetriesBelowAndCountsAttempts() throws Exception {
		Store.User user = newUser();
		letRequestsInFlightAnswer();
		// Kept as a baseline, since the passing attempt must add the course's credit only once.
		int credit = user.credit;
		MainActivity main = startApp();
		JSONObject course = course(9);
		media(course);
		OnlineVideoPlayActivity play = openCourse(main, 9, true);
		// Plays all videos through, one second each, so the exam unlocks.
		later(1000L * course.getJSONArray("videos").size() + 500);
		tapUntilStarted(play, R.id.btn_exam);
		ExamFirstActivity first = follow(play, ExamFirstActivity.class);
		click(first.findViewById(R.id.btn_exam_begin));
		idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
		ExamRadioActivity q1 = follow(first, ExamRadioActivity.class);
		click(q1.findViewById(R.id.btn_next));
		// Next with no option chosen only shows the awaited toast.
		assertEquals("请做出选择", toast());

		// 7 right answers of 10 questions give 70, below the pass mark.
		ExamResultActivity result = answer(q1, 9, 7);
		assertEquals("本次考试70分，未获得学分，要加油呦！", text(result, R.id.tv_result));
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_beagin).getVisibility());
		// Two more attempts with no right answers make three low scores in all.
		for (int fail = 0; fail < 2; fail++) {
			click(result.findViewById(R.id.btn_beagin));
			result = answer(begin(follow(result, ExamFirstActivity.class)), 9, 0);
		}
		assertEquals("您已三次考试得分低于80分，请认真在看一遍视频哦", text(result, R.id.tv_result));
		click(result.findViewById(R.id.btn_beagin));
		// After three low scores the retry button closes the result page instead of starting
		// another attempt.
		assertTrue(result.isFinishing());

		click(play.findViewById(R.id.btn_exam));
		result = answer(begin(follow(play, ExamFirstActivity.class)), 9, 8);
		assertEquals("本次考试80分，恭喜您获得" + course.getIntValue("credit") + "学分奖励",
				text(result, R.id.tv_result));
		assertEquals(View.GONE, result.findViewById(R.id.btn_beagin).getVisibility());
		List<Store.Attempt> attempts = server().store().examAttempts(user.uid, 9);
		// The server keeps every attempt in order, the failed ones included.
		assertEquals(List.of(70, 0, 0, 80), attempts.stream().map(Store.Attempt::score).toList());
		assertEquals(credit + course.getIntValue("credit"), server().store().user(user.phone).credit);
	}

	@Test
	public void j19SearchCoursesAndLivesAndMoreCourses() {
		MainActivity main = startApp();
		click(main.findViewById(R.id.iv_search));
		SearchActivity search = follow(main, SearchActivity.class);
		TextView box = search.findViewById(R.id.et_search);
		ListView list = search.findViewById(R.id.lv_search_list);
		// With empty text, the list stays hidden and empty and the other panel shows instead.
		box.setText("");
		later(100);
		assertEquals(View.VISIBLE, search.findViewById(R.id.item_ll_play).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(0, count(list));

		box.setText("透析");
		// 12 rows are three sections, each a title row followed by three items, with titles at
		// rows 0, 4 and 8.
		idleUntil(() -> count(list) == 12);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(List.of("在线课程", "预告直播", "往期直播"),
				List.of(item(list, 0).title, item(list, 4).title, item(list, 8).title));
		List<Integer> all = new ArrayList<>();
		// Inserting at index 0 reverses the seed order, so the list is newest first, as the more
		// screen sorts it.
		server().store().courses().forEach(c -> {
			if (c.getString("title").contains("透析")) {
				all.add(0, c.getIntValue("course_id"));
			}
		});
		assertEquals(all.subList(0, 3), idsOf(list).subList(1, 4));
		// scrolled down to a past live and back up, an upcoming live reuses its row
		View row = data(list).getView(5, data(list).getView(9, null, list), list);
		TextView time = row.findViewById(R.id.tv_time);
		assertEquals(blue(search), time.getCurrentTextColor());
		assertEquals(R.drawable.ic_advance_time, shadowOf(time.getCompoundDrawables()[0]).getCreatedFromResId());

		// The more link of the course section opens the paged course list with play_type 3.
		click(data(list).getView(0, null, list).findViewById(R.id.ll_more_book));
		ArticleMoreActivity more = follow(search, ArticleMoreActivity.class);
		assertEquals(3, more.getIntent().getIntExtra("play_type", 0));
		ListView courses = more.findViewById(R.id.lv_search_list);
		// The first page holds 10 courses. The page asked for at the end must bring the rest, in
		// the same order as all.
		idleUntil(() -> count(courses) == 10);
		loadMore(courses);
		assertEquals(all, idsOf(courses));
		// Row 10 is the first row of the second page, checking that loaded rows open their own
		// course.
		clickRow(courses, 10);
		assertEquals(all.get(10).intValue(), openedCourse(more));

		click(data(list).getView(4, null, list).findViewById(R.id.ll_more_book)); // upcoming lives: one list, no pages
		more = follow(search, ArticleMoreActivity.class);
		assertEquals(5, more.getIntent().getIntExtra("play_type", 0));
		ListView lives = more.findViewById(R.id.lv_search_list);
		idleUntil(() -> count(lives) == 3);
		List<Integer> shown = idsOf(lives);
		loadMore(lives);
		// Upcoming lives come in one list, so asking for another page must leave the rows
		// unchanged.
		assertEquals(shown, idsOf(lives));
	}

	@Test
	public void buyingACourseStaysUnpaidAndTheExamButtonFollowsCompletion() throws Exception {
		Store.User user = newUser();
		List<Object> answers = new ArrayList<>();
		CourseController courses = CourseController.getInstance();
		// Each call waits for its reply before the next, so answers keeps the calls' order.
		courses.buttonExam(2, reply(answers));
		idleUntil(() -> answers.size() == 1);
		courses.buyOnlineCourse(2, reply(answers));
		idleUntil(() -> answers.size() == 2);
		courses.completeOnlineCourse(2, reply(answers));
		idleUntil(() -> answers.size() == 3);
		courses.buttonExam(2, reply(answers));
		idleUntil(() -> answers.size() == 4);
		assertEquals(List.of("failed:请先完成课程学习", "订单已创建", "课程完成", "可以参加考试"),
				answers);
		Store.Order order = server().store().orders().stream().filter(o -> o.uid == user.uid).findFirst().get();
		assertEquals("course", order.kind);
		assertEquals(2, order.itemId);
		// Creating an order does not mark it paid; no payment step runs here.
		assertFalse(order.paid);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anExamOfFewerThanTenQuestionsIsSentAndScored() {
		newUser();
		List<Object> got = new ArrayList<>();
		CourseController.getInstance().examBegin(9, reply(got));
		idleUntil(() -> got.size() == 1);
		// Only the first three questions are sent back, each answer checked exactly when the Store
		// lists it as right.
		List<Exam> three = new ArrayList<>(((List<Exam>) got.get(0)).subList(0, 3));
		List<Store.Question> qs = server().store().questions(9);
		for (int k = 0; k < three.size(); k++) {
			for (Exam.Answer a : three.get(k).answers) {
				a.checked = qs.get(k).right().contains(a.name) ? 1 : 0;
			}
		}
		CourseController.getInstance().examResult(three, reply(got));
		idleUntil(() -> got.size() == 2);
		// The score still counts all ten questions, 10 points each, so 3 right give 30, not 100.
		assertEquals(30, ((ExamResult) got.get(1)).tcount); // 3 right answers of the course's 10 questions
	}

	@Test
	public void aSearchShowsTheLastTextsResultsWhenAnEarlierAnswerComesLate() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// the first text's course answer is slow; its lives answer at once
		holdRequests(uri -> API.onlineCourse().endsWith(uri) && asked.getAndIncrement() == 0, held, release);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) loopjClient().getThreadPool();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", 2);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		TextView box = search.findViewById(R.id.et_search);
		ListView list = search.findViewById(R.id.lv_search_list);
		box.setText("透析");
		assertTrue(held.await(5, TimeUnit.SECONDS));
		// Each text sends three requests. With the first text's course request held, two complete.
		idleUntil(() -> pool.getCompletedTaskCount() == 2);
		box.setText("腹膜");
		// The second text's three requests complete: 2 + 3 = 5.
		idleUntil(() -> pool.getCompletedTaskCount() == 5);
		release.countDown();
		// Releasing the held request makes the sixth. Its late rows must not replace the second
		// text's results.
		idleUntil(() -> pool.getCompletedTaskCount() == 6);
		assertEquals("在线课程", item(list, 0).title);
		assertEquals(28, item(list, 1).id);
		for (int i = 0; i < count(list); i++) {
			// Every row must be of type 6 or mention the second text. No row from the first text
			// may remain.
			assertTrue(item(list, i).title, item(list, i).type == 6 || item(list, i).title.contains("腹膜"));
		}
	}

	@Test
	public void moreCoursesShowTheLastTextsResultsWhenAnEarlierAnswerComesLate() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		holdRequests(uri -> API.onlineCourse().endsWith(uri) && asked.getAndIncrement() == 0, held, release);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) loopjClient().getThreadPool();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleMoreActivity.class).putExtra("play_type", 3)
				.putExtra("keyWord", "透析");
		ArticleMoreActivity more = Robolectric.buildActivity(ArticleMoreActivity.class, open).setup().get();
		ListView list = more.findViewById(R.id.lv_search_list);
		// The screen's first load for its keyword is the held request. The new text is typed while
		// it waits.
		assertTrue(held.await(5, TimeUnit.SECONDS));
		((TextView) more.findViewById(R.id.et_search)).setText("腹膜");
		idleUntil(() -> idsOf(list).equals(List.of(28)));
		release.countDown();
		// Two completed tasks are the second text's load and the released first load. The late one
		// must leave the list as it was.
		idleUntil(() -> pool.getCompletedTaskCount() == 2);
		assertEquals(List.of(28), idsOf(list));
	}

	@Test
	public void aSearchLeftBehindNoLongerSearchesOnLogin() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", 2);
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, open).setup();
		((TextView) search.get().findViewById(R.id.et_search)).setText("透析");
		ListView list = search.get().findViewById(R.id.lv_search_list);
		idleUntil(() -> count(list) == 12);
		// The search screen is destroyed before the login, so it must no longer react to the
		// login.
		search.pause().stop().destroy();
		CountDownLatch asked = new CountDownLatch(1);
		// Release is an already-open latch, so matching requests are only counted, not held.
		holdRequests(uri -> API.onlineCourse().endsWith(uri), asked, new CountDownLatch(0));
		login(register()[0]);
		letRequestsInFlightAnswer();
		// The count is still 1, so no course search was sent after the login.
		assertEquals(1, asked.getCount());
	}

	@Test
	public void theCourseTabKeepsOneOfEachListWhenItsScreenIsRebuilt() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Switches to the course tab before the rebuild, so its fragment and child fragments exist
		// and get restored.
		click(main.get().findViewById(R.id.tv_expert_play));
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		int tabs = 0;
		for (android.support.v4.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof CourseFragment) {
				List<String> kinds = new ArrayList<>();
				f.getChildFragmentManager().getFragments().forEach(c -> kinds.add(c.getClass().getSimpleName()));
				// A restored child fragment plus a new one of the same class would show up as a
				// repeated class name.
				assertEquals(kinds.toString(), kinds.stream().distinct().count(), kinds.size());
				tabs += kinds.size();
			}
		}
		assertTrue(tabs >= 2);
	}

	/**
	 * The user pulls the list down: at the next frame, before the answer comes, the rows the
	 * refresh cleared are gone from the screen (a tap on one would index past the emptied list);
	 * then the answer fills the list again.
	 */
	private static void pullThenLook(SwipeRefreshLayout pull, AbsListView list, String api) throws Exception {
		// The row count to expect again once the held answer is released.
		int n = list.getAdapter().getCount();
		// A GridView has no footers. For a ListView the footers stay as children when the data
		// rows are gone.
		int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		settle(); // the rows and their images are in
		assertTrue(list.getChildCount() > footers);
		CountDownLatch answer = new CountDownLatch(1);
		// The arrival latch is a throwaway. Only the release latch matters to hold the reload's
		// reply.
		holdRequests(uri -> api.endsWith(uri), new CountDownLatch(1), answer);
		pull(pull);
		// One idle is the next frame. The reply is still held, so only the refresh's clearing can
		// have acted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(footers, list.getChildCount());
		answer.countDown();
		// Once released, the reply must bring back as many rows as before the pull.
		idleUntil(() -> list.getAdapter().getCount() == n);
	}

	/**
	 * The user turns to the second tab and back to the first before the second tab's courses come:
	 * the first tab keeps showing its own courses.
	 */
	private void turnAwayAndBackBeforeTheAnswer(ViewPager pages, int firstCate) throws Exception {
		ListView first = pageList(pages, 0);
		idleUntil(() -> idsOf(first).equals(ids(firstCate)));
		// Drains the first tab's requests, so the only request held is the second tab's load.
		letRequestsInFlightAnswer();
		CountDownLatch sent = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		AtomicInteger asked = new AtomicInteger();
		// The first college list request after the drain is the second tab's. Only that one is
		// held.
		holdRequests(uri -> API.collegeList().endsWith(uri) && asked.getAndIncrement() == 0, sent, answer);
		pages.setCurrentItem(1);
		// Waits until the request has actually been sent, so turning back happens while its answer
		// is pending.
		assertTrue(sent.await(5, TimeUnit.SECONDS));
		pages.setCurrentItem(0);
		idleUntil(() -> idsOf(first).equals(ids(firstCate)));
		answer.countDown();
		letRequestsInFlightAnswer();
		// Checked after the late answer is in: it must not have replaced the first tab's rows.
		assertEquals(ids(firstCate), idsOf(first));
	}

	/** A row of the player's own list of videos. */
	private static View playlistRow(Activity play, int video) {
		return ((android.view.ViewGroup) play.findViewById(R.id.play_list_view)).getChildAt(video);
	}

	/** The list of a tab's page (pages are added to the pager in order). */
	private static ListView pageList(ViewPager pages, int page) {
		// Idles first so the pager has added the pages it builds; the index is their child order.
		shadowOf(Looper.getMainLooper()).idle();
		return pages.getChildAt(page).findViewById(R.id.lv_list);
	}

	/** The device's part: Wi-Fi (or mobile data only) connected, announced to the screens that listen. */
	private static void network(boolean wifi) {
		setWifi(wifi);
		// Screens that listen for connectivity changes only react to this broadcast, not to the
		// changed network state alone.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Lets the app's outstanding replies arrive (real time: they come from the stand-in). */
	private static void settle() throws InterruptedException {
		// Real time, because replies come from the server on other threads; the idle then runs the
		// callbacks they posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the device (auto-scroll, video playback). */
	private static void later(long ms) {
		// Advances the main looper's clock and runs every post that falls due within ms. No real
		// time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The user pulls the list down: the layout shows its spinner and calls its listener. */
	private static void pull(SwipeRefreshLayout layout) throws Exception {
		// The listener has no getter, so it is read from the private field.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		// setRefreshing shows the spinner but does not call the listener, so onRefresh is called
		// directly, as a real pull would.
		layout.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
	}

	/** A screen opened from one of the course home's four shortcuts. */
	private static <T extends Activity> T open(MainActivity main, int shortcut, Class<T> type) {
		// The shortcuts appear only once the course home has been built.
		idleUntil(() -> main.findViewById(shortcut) != null);
		click(main.findViewById(shortcut));
		return follow(main, type);
	}

	private static JSONObject course(int id) {
		// Throws if the id is not seeded, so a wrong id fails the test at once.
		return server().store().courses().stream().filter(c -> c.getIntValue("course_id") == id).findFirst().get();
	}

	/** The device's part: each of the course's videos plays for one second. */
	private static void media(JSONObject course) {
		for (Object v : course.getJSONArray("videos")) {
			// The key must be the exact URL the player gets, the server's base URL joined to the
			// video's fileurl.
			String url = server().baseUrl() + ((JSONObject) v).getString("fileurl");
			// A duration of 1000 ms with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	/**
	 * Taps a recommended course on the course home; once its screen is up the device announces its
	 * network (Wi-Fi or mobile data), which loads the detail.
	 */
	private static OnlineVideoPlayActivity openCourse(MainActivity main, int id, boolean wifi) {
		ListView list = main.findViewById(R.id.list_course);
		idleUntil(() -> count(list) > 4);
		for (int i = 0; i < count(list); i++) {
			// Title rows are not OnlineCourse, so only course rows with a matching id are tapped.
			if (item(list, i) instanceof com.sysavex.doctor.model.OnlineCourse && item(list, i).id == id) {
				clickRow(list, i);
			}
		}
		// Takes the last started activity, the course screen the tap opened.
		OnlineVideoPlayActivity play = follow(main, OnlineVideoPlayActivity.class);
		// The course screen loads its detail after the network broadcast, so that is sent once the
		// screen is up.
		network(wifi);
		idleUntil(() -> detailLoaded(play));
		return play;
	}

	private static boolean detailLoaded(OnlineVideoPlayActivity play) {
		// Loaded means both the learner count text and at least one list row are present.
		return text(play, R.id.tv_learning_number).endsWith("人已学") && count(videoList(play)) > 0;
	}

	/** The course id the course screen opened from `from` was given. */
	private static int openedCourse(Activity from) {
		return follow(from, OnlineVideoPlayActivity.class).getIntent().getIntExtra("id", 0);
	}

	/** Taps a button until the screen it opens starts (the reply that enables it is on its way). */
	private static void tapUntilStarted(Activity a, int button) {
		idleUntil(() -> {
			// Peeking does not consume the intent, so the caller's follow still finds it. A tap is
			// sent only while nothing has started.
			if (shadowOf(a).peekNextStartedActivity() == null) {
				click(a.findViewById(button));
			}
			return shadowOf(a).peekNextStartedActivity() != null;
		});
	}

	private static View commentTab(android.support.v4.app.FragmentActivity play) {
		for (android.support.v4.app.Fragment f : play.getSupportFragmentManager().getFragments()) {
			// Returns the view of the first CommentFragment found; fails the test if there is
			// none.
			if (f instanceof com.sysavex.doctor.ui.college.collegenew.CommentFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no comment tab");
	}

	/** The course screen's video and comment list (its first tab). */
	private static ListView videoList(Activity play) {
		return play.findViewById(R.id.list_play_detail_comment);
	}

	private static String rowText(ListView list, int pos, int id) {
		return ((TextView) data(list).getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static int rowColor(ListView list, int video) {
		return ((TextView) data(list).getView(video, null, list).findViewById(R.id.tv_title)).getCurrentTextColor();
	}

	private static int blue(Activity a) {
		return a.getResources().getColor(R.color.blue);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Store.Mark mark(Store.User u, int course, List<Store.Mark> marks) {
		// Only marks of type 4 for this user and course count. Returns null when there is none,
		// which the undo asserts expect.
		return marks.stream().filter(m -> m.uid() == u.uid && m.type() == 4 && m.id() == course).findFirst().orElse(null);
	}

	/** Starts the exam from its first page and returns the first question's page. */
	private static Activity begin(ExamFirstActivity first) {
		click(first.findViewById(R.id.btn_exam_begin));
		idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
		// The first question decides the page class: a name ending in RadioActivity means a
		// single-choice page, otherwise a multi-choice page.
		Intent next = shadowOf(first).peekNextStartedActivity();
		Class<? extends Activity> type = next.getComponent().getClassName().endsWith("RadioActivity")
				? ExamRadioActivity.class : ExamMultiActivity.class;
		return follow(first, type);
	}

	/**
	 * Answers every question page from `page` on: the first `right` with the stored right options,
	 * the others with a wrong one; returns the result page once its score is shown.
	 */
	private static ExamResultActivity answer(Activity page, int courseId, int right) {
		List<Store.Question> qs = server().store().questions(courseId);
		// Scoring assumes the ten-question exam these courses are seeded with.
		assertTrue(qs.size() >= 10);
		for (int k = 0; k < qs.size(); k++) {
			Store.Question q = qs.get(k);
			assertEquals((k + 1) + "." + q.title(), text(page, R.id.tv_exam_title));
			List<String> pick = new ArrayList<>(q.right());
			// Questions from index right on get one wrong option. For right = 7 of 10, questions 1
			// to 7 are right and 8 to 10 wrong.
			if (k >= right) {
				pick = List.of(q.options().stream().filter(o -> !q.right().contains(o)).findFirst().get());
			}
			// Type 1 questions use the radio buttons, the others the check boxes. Each page shows
			// four options.
			int[] boxes = q.type() == 1 ? new int[] { R.id.rb_a, R.id.rb_b, R.id.rb_c, R.id.rb_d }
					: new int[] { R.id.cb_a, R.id.cb_b, R.id.cb_c, R.id.cb_d };
			for (int box : boxes) {
				CompoundButton b = page.findViewById(box);
				if (pick.contains(b.getText().toString())) { // the right option names, as shown
					click(b);
				}
			}
			// Checks once per exam that the first question has no previous one. It is skipped when
			// right is 0.
			if (k == 0 && right > 0) {
				click(page.findViewById(R.id.btn_last));
				assertEquals("无上一题", toast());
			}
			click(page.findViewById(R.id.btn_next));
			// After the last question comes the result page; otherwise the next question's type
			// picks its page class.
			Class<? extends Activity> next = k == qs.size() - 1 ? ExamResultActivity.class
					: qs.get(k + 1).type() == 1 ? ExamRadioActivity.class : ExamMultiActivity.class;
			page = follow(page, next);
		}
		ExamResultActivity result = (ExamResultActivity) page;
		// The score text arrives with the reply, so the test waits until it holds the expected
		// character.
		idleUntil(() -> text(result, R.id.tv_result).contains("分"));
		return result;
	}

	/** A listener that notes the reply: the result, or "failed:" and the message. */
	private static <T> TaskListener<T> reply(List<Object> into) {
		// Only success and failure are recorded; start and finish are ignored. Callbacks run on
		// the main looper, so the plain list is not shared across threads.
		return new TaskListener<T>() {
			public void onTaskStart() {
			}

			public void onTaskSuccess(T result) {
				into.add(result);
			}

			public void onTaskFaild(int code, String msg) {
				into.add("failed:" + msg);
			}

			public void onTaskFinish() {
			}
		};
	}

	private static BaseSearch item(ListView list, int pos) {
		return (BaseSearch) data(list).getItem(pos);
	}

	private static Adapter data(ListView list) {
		Adapter a = list.getAdapter();
		// Removes the header and footer wrapper, so positions count data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView list) {
		// A list with no adapter yet counts as empty instead of throwing.
		return list.getAdapter() == null ? 0 : data(list).getCount();
	}

	private static List<Integer> idsOf(ListView list) {
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < count(list); i++) {
			// Every row must be a BaseSearch; any other item fails with a ClassCastException.
			out.add(((BaseSearch) data(list).getItem(i)).id);
		}
		return out;
	}

	/** The seeded course ids of a category, newest first. */
	private static List<Integer> ids(int cate) {
		List<Integer> out = new ArrayList<>();
		for (JSONObject c : server().store().courses()) {
			if (c.getIntValue("cate_id") == cate) {
				// Inserting at 0 reverses seed order. Seeds 3, 7, 9 in a category give [9, 7, 3].
				out.add(0, c.getIntValue("course_id"));
			}
		}
		return out;
	}

	/** Taps a course row (its ll_online). */
	private static void clickRow(ListView list, int pos) {
		// A fresh row view is built with no convertView, and its ll_online area gets the click.
		click(data(list).getView(pos, null, list).findViewById(R.id.ll_online));
	}

	/** The user scrolls to the list's end and lets go: the next page is asked for and arrives. */
	private static void loadMore(ListView list) {
		// Selects the last data row, before any footers, so the list counts as scrolled to its
		// end.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		// Measure and layout refresh the visible positions that the scroll callback reads.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// The list class itself is the scroll listener. A touch scroll followed by idle is the
		// gesture that asks for the next page.
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) list;
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The loading flag must be raised by the gesture and cleared once the page has come in.
		assertTrue("no page asked for", loading(list));
		idleUntil(() -> !loading(list));
	}

	private static boolean loading(ListView list) {
		try {
			// getDeclaredField searches only the list's own class, so the flag must be declared
			// there.
			Field f = list.getClass().getDeclaredField("loading");
			f.setAccessible(true);
			return f.getBoolean(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
