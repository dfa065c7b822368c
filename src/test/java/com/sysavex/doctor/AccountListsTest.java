/*
 * Robolectric tests for the account tab's lists: watch history, favourites, my posts, purchase
 * history and top-up. Each test first acts through CourseController with a listener that ignores
 * callbacks. It then waits on the server store's counts, opens the screen from MainActivity's
 * account tab, and checks rows against titles looked up in the store. Most screens are reached
 * through open(), which clicks an entry and follows the started activity. assertOpened consumes
 * the next started intent, so each row click must be followed by its own assertion before the next
 * click.
 */
package com.sysavex.doctor;

import static com.sysavex.doctor.InformationJobsTest.count;
import static com.sysavex.doctor.InformationJobsTest.get;
import static com.sysavex.doctor.InformationJobsTest.row;
import static com.sysavex.doctor.InformationJobsTest.title;
import static com.sysavex.doctor.InformationJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.pays.AliPayable;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.doctor.ui.account.ConfirmPaymentActivity;
import com.sysavex.doctor.ui.account.HistoryCourseFragment;
import com.sysavex.doctor.ui.account.HistoryLiveFragment;
import com.sysavex.doctor.ui.account.MyCollectionActivity;
import com.sysavex.doctor.ui.account.MyPostActivity;
import com.sysavex.doctor.ui.account.PurchaseHistoryActivity;
import com.sysavex.doctor.ui.account.WatchHistoryActivity;
import com.sysavex.doctor.ui.college.HistoryVideoActivity;
import com.sysavex.doctor.ui.college.collegenew.OnlineVideoPlayActivity;
import com.sysavex.doctor.ui.college.collegenew.PlayDetailActivity;
import com.sysavex.doctor.ui.consultation.ArticleGuideDetailActivity;
import com.sysavex.doctor.ui.discussions.PostDetailActivity;
import com.sysavex.doctor.ui.discussions.PostedActivity;
import com.sysavex.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J41–J43, purchase history and top-up: the account tab's lists show what the user did elsewhere. */
public class AccountListsTest extends AppTest {

	@Test
	public void j41WatchHistoryListsTheCoursesLivesAndPlaybacksOpened() {
		// The returned user's uid keys every store query below, so records belong to this user
		// only.
		Store.User user = newUser();
		MainActivity main = account();
		WatchHistoryActivity empty = open(main, R.id.ll_wathch_history, WatchHistoryActivity.class);
		// Before anything is watched, the course fragment shows its no-history view.
		assertEquals(View.VISIBLE, fragment(empty, HistoryCourseFragment.class).findViewById(R.id.tv_nohistory).getVisibility());

		// elsewhere: the user opens a course, a playback and the live now on
		CourseController courses = CourseController.getInstance();
		// Each call is awaited until the store holds one more record, so the three records exist
		// in this order before the screen is opened again.
		courses.onlineCourseDetail(5, quiet());
		idleUntil(() -> server().store().watchRecords(user.uid).size() == 1);
		courses.playDetail(3, true, quiet());
		idleUntil(() -> server().store().watchRecords(user.uid).size() == 2);
		courses.playDetail(13, false, quiet());
		idleUntil(() -> server().store().watchRecords(user.uid).size() == 3);

		// A second instance is opened because the first loaded its lists while there were no
		// records.
		WatchHistoryActivity history = open(main, R.id.ll_wathch_history, WatchHistoryActivity.class);
		ListView courseList = fragment(history, HistoryCourseFragment.class).findViewById(R.id.lv_history);
		assertEquals(List.of(course(5)), titles(courseList));
		click(row(courseList, 0).findViewById(R.id.ll_online));
		// -1 here means the intent carried no play_type extra, since assertOpened reads a missing
		// extra as -1.
		assertOpened(history, OnlineVideoPlayActivity.class, 5, -1);

		((ViewPager) history.findViewById(R.id.vp_content)).setCurrentItem(1);
		idle();
		ListView liveList = fragment(history, HistoryLiveFragment.class).findViewById(R.id.lv_history);
		// Live 13 was opened after live 3 yet is listed first.
		assertEquals(List.of(live(13), live(3)), titles(liveList));
		// the live now on was opened, not booked: its row offers booking
		ImageView book = row(liveList, 0).findViewById(R.id.iv_register);
		assertEquals(R.drawable.ic_register, shadowOf(book.getDrawable()).getCreatedFromResId());
		click(row(liveList, 0).findViewById(R.id.ll_play));
		// Live 13 opens PlayDetailActivity with play_type 3, while live 3 opens
		// HistoryVideoActivity with play_type 4.
		assertOpened(history, PlayDetailActivity.class, 13, 3);
		click(row(liveList, 1).findViewById(R.id.ll_play));
		assertOpened(history, HistoryVideoActivity.class, 3, 4);
	}

	@Test
	public void j42FavouritesOpenAsWhatTheyAreBookAndRemoveAfterConfirm() throws Exception {
		Store.User user = newUser();
		// elsewhere: favourites kept through the app's controller (types 1 guide .. 5 live)
		CourseController courses = CourseController.getInstance();
		// Pairs of {item id, type}; two pairs share type 5, so the fifth tab expects two rows and
		// the other four expect one each.
		int[][] kept = { { 205, 1 }, { 103, 2 }, { 302, 3 }, { 6, 4 }, { 14, 5 }, { 4, 5 } };
		for (int[] k : kept) {
			courses.save(k[0], k[1], quiet());
		}
		// Waiting for all six saves keeps any tab from loading a partial list.
		idleUntil(() -> favourites(user) == kept.length);

		MainActivity main = account();
		MyCollectionActivity mine = open(main, R.id.ll__my_collection, MyCollectionActivity.class);
		ViewPager pager = mine.findViewById(R.id.vp_content);
		// One page per type, 1 to 5.
		assertEquals(5, pager.getAdapter().getCount());
		ListView guides = tab(mine, pager, 0, 1);
		assertEquals(List.of("腹膜炎诊治指南"), titles(guides));
		ArticleGuideDetailActivity guide = read(mine, guides);
		assertEquals("指南详情", title(guide));
		// get fetches the URL the web view loaded, and the body must hold the guide text.
		assertTrue(get(url(guide)).contains("腹膜炎诊治指南。"));
		ArticleGuideDetailActivity literature = read(mine, tab(mine, pager, 1, 1));
		assertEquals("文献详情", title(literature));
		assertTrue(url(literature).contains("page/xtzx_wxxq.html?id=103"));
		ListView news = tab(mine, pager, 2, 1);
		ArticleGuideDetailActivity newsPage = read(mine, news);
		assertEquals("新闻详情", title(newsPage));
		assertEquals(server().baseUrl() + "page/xtzx_xwxq.html?id=302", url(newsPage));
		assertTrue(get(url(newsPage)).contains("新版透析质控标准发布。"));

		ListView courseList = tab(mine, pager, 3, 1);
		click(row(courseList, 0).findViewById(R.id.ll_online));
		assertOpened(mine, OnlineVideoPlayActivity.class, 6, -1);

		ListView lives = tab(mine, pager, 4, 2);
		assertEquals(List.of(live(14), live(4)), titles(lives));
		click(row(lives, 0).findViewById(R.id.ll_play));
		assertOpened(mine, PlayDetailActivity.class, 14, 3);
		click(row(lives, 1).findViewById(R.id.ll_play));
		assertOpened(mine, HistoryVideoActivity.class, 4, 4);
		// Row 0 of the lives tab is live 14, so the booking is checked against live 14.
		click(row(lives, 0).findViewById(R.id.iv_register));
		idleUntil(() -> "报名成功".equals(toast()));
		assertTrue(server().store().bookings(14).contains(user.uid));

		// harmless mistake: a long press, then cancel at the confirm dialog
		news = tab(mine, pager, 2, 1);
		row(news, 0).findViewById(R.id.ll_article).performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要取消收藏吗", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
		click(confirm.findViewById(R.id.btn_cancel));
		// Pending work is run so that a removal, had cancel triggered one, would show in the
		// count.
		InformationJobsTest.settle();
		assertEquals(1, count(news));
		assertEquals(kept.length, favourites(user));
		// and confirmed: gone from the list and from the stand-in
		row(news, 0).findViewById(R.id.ll_article).performLongClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_makeSure));
		// Both the toast and the empty view must appear, because either alone can come before the
		// list is updated.
		idleUntil(() -> "取消收藏成功".equals(toast())
				&& mine.findViewById(R.id.tv_nocollection).getVisibility() == View.VISIBLE);
		assertEquals(0, count(news));
		assertEquals(kept.length - 1, favourites(user));
	}

	@Test
	public void favouritesPageOnFromTheLastRow() {
		Store.User user = newUser();
		// Ids 201 to 212 give twelve guide favourites, more than the ten rows of the first page.
		for (int id = 201; id <= 212; id++) {
			CourseController.getInstance().save(id, 1, quiet());
		}
		idleUntil(() -> favourites(user) == 12);
		MyCollectionActivity mine = open(account(), R.id.ll__my_collection, MyCollectionActivity.class);
		// The first load brings ten rows; index 9 is the last of them.
		ListView guides = tab(mine, mine.findViewById(R.id.vp_content), 0, 10);
		assertEquals("透析用水处理指南", titles(guides).get(9));
		// Scrolling to the last row asks for the next page, which adds the remaining two.
		InformationJobsTest.scrollToEnd(guides);
		idleUntil(() -> count(guides) == 12);
		assertEquals(List.of("血管通路临床实践指南", "血液透析操作规范"), titles(guides).subList(10, 12));
		// A second scroll at the end finds nothing more, so the count stays at 12.
		InformationJobsTest.scrollToEnd(guides);
		InformationJobsTest.settle();
		assertEquals(12, count(guides));
	}

	@Test
	public void aPulledFavouritesTabShowsNoRowsUntilItsAnswerComes() throws Exception {
		Store.User user = newUser();
		CourseController.getInstance().save(205, 1, quiet());
		idleUntil(() -> favourites(user) == 1);
		MyCollectionActivity mine = open(account(), R.id.ll__my_collection, MyCollectionActivity.class);
		ListView guides = tab(mine, mine.findViewById(R.id.vp_content), 0, 1);
		// Rows visible while the collection-list request is still pending must be zero, so stale
		// rows are not shown during a refresh.
		assertEquals(0, InformationJobsTest.rowsShownWhileRefreshing(guides, API.collectionList()));
		idleUntil(() -> count(guides) == 1);
	}

	@Test
	public void j43MyPostsListsTheUsersPostsAndAWrittenOne() {
		Store.User user = newUser();
		MainActivity main = account();
		MyPostActivity mine = open(main, R.id.ll_my_post, MyPostActivity.class);
		ListView list = mine.findViewById(R.id.lv_my_post);
		// This view is visible while the user has no posts and gone once the list has a row, as
		// checked below.
		idleUntil(() -> mine.findViewById(R.id.room_scroll).getVisibility() == View.VISIBLE);

		// harmless mistake: open the writer and go back without sending
		write(mine, null);
		InformationJobsTest.settle();
		assertEquals(0, count(list));
		// Backing out of the writer sends nothing, so the store has no post from this user.
		assertTrue(server().store().posts().stream().noneMatch(p -> p.uid == user.uid));

		write(mine, "透析患者的饮食问题");
		idleUntil(() -> count(list) == 1);
		assertEquals(View.GONE, mine.findViewById(R.id.room_scroll).getVisibility());
		assertTrue(texts(row(list, 0)).contains("透析患者的饮食问题"));
		// The stored post supplies the id that the detail intent must carry.
		Store.Post post = server().store().posts().stream().filter(p -> p.uid == user.uid).findFirst().get();
		list.performItemClick(row(list, 0), 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(post.id, open.getIntExtra("id", -1));
	}

	@Test
	public void purchaseHistoryShowsOnlyPaidCoursesAndTopUpAnswersUnpaid() throws Exception {
		Store.User user = newUser();
		// Built directly rather than through the account tab; with no paid orders it shows the
		// no-history view.
		PurchaseHistoryActivity none = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
		idleUntil(() -> none.findViewById(R.id.tv_no_history).getVisibility() == View.VISIBLE);

		// elsewhere: two courses ordered, one of them paid at the payment provider
		CourseController.getInstance().buyOnlineCourse(10, quiet());
		CourseController.getInstance().buyOnlineCourse(12, quiet());
		idleUntil(() -> server().store().orders().stream().filter(o -> o.uid == user.uid).count() == 2);
		Store.Order order = server().store().orders().stream().filter(o -> o.uid == user.uid && o.itemId == 10)
				.findFirst().get();
		// Calls the server's payment-notify endpoint for item 10's order only, so just that order
		// counts as paid and one row is listed.
		assertEquals("success", api("apiv1_notifyzfb/index", "out_trade_no", order.out_trade_no, "trade_status",
				"TRADE_SUCCESS"));

		PurchaseHistoryActivity bought = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
		ListView list = bought.findViewById(R.id.lv_purchase_history);
		idleUntil(() -> count(list) == 1);
		assertEquals(course(10), titles(list).get(0));
		assertTrue(texts(row(list, 0)).contains("已购买"));
		list.performItemClick(row(list, 0), 0, 0);
		assertOpened(bought, OnlineVideoPlayActivity.class, 10, -1);

		Intent topUp = new Intent(bought, ConfirmPaymentActivity.class).putExtra("RMB", "50");
		ConfirmPaymentActivity pay = Robolectric.buildActivity(ConfirmPaymentActivity.class, topUp).setup().get();
		// The label is built from the RMB extra of 50.
		assertEquals("50元(50康豆)", ((TextView) pay.findViewById(R.id.tv_recharge_amount)).getText().toString());
		click(pay.findViewById(R.id.btn_pay));
		// Paying before choosing a method is refused with a toast.
		assertEquals("请选择一种支付方式", toast());
		click(pay.findViewById(R.id.ll_wechat_pay));
		click(pay.findViewById(R.id.btn_pay));
		// With WeChat chosen, paying shows this toast instead of starting payment.
		assertEquals("请安装微信客户端或者升级到较高的版本...", toast());
		// Alipay answers through its stand-in: cancelled, so the screen returns "not paid" (13)
		pay.payAli(new AliPayable().BuildOrderInfo("充值", "30m", "", "t1", "充值50元", "50", null));
		idleUntil(pay::isFinishing);
		assertEquals(13, shadowOf(pay).getResultCode());
	}

	// ---- helpers

	/** From my posts, the writer: a post with this title sent, or (null) backed out of. */
	private static PostedActivity write(MyPostActivity mine, String title) {
		// Opens the writer from my posts; follow returns the activity that click started.
		click(mine.findViewById(R.id.btn_write_post));
		PostedActivity posted = follow(mine, PostedActivity.class);
		if (title == null) {
			click(posted.findViewById(R.id.btn_title_back));
		} else {
			((EditText) posted.findViewById(R.id.ed_title)).setText(title);
			((EditText) posted.findViewById(R.id.ed_description)).setText("请教各位老师，透析间期如何控制体重增长？");
			click(posted.findViewById(R.id.tv_send));
		}
		idleUntil(posted::isFinishing);
		// Robolectric does not hand the writer's result back by itself, so it is fed to my posts
		// here with the writer's result code; idle lets the list reload.
		shadowOf(mine).receiveResult(posted.getIntent(), shadowOf(posted).getResultCode(), null);
		idle();
		return posted;
	}

	private static List<String> texts(View row) {
		// Collects every text shown in the row, so a check passes if the text appears anywhere in
		// it.
		List<String> out = new java.util.ArrayList<>();
		InformationJobsTest.texts(row, out);
		return out;
	}

	/**
	 * All four callbacks are empty; tests observe outcomes through the server store and the
	 * screens instead.
	 */
	private static <T> TaskListener<T> quiet() {
		return new TaskListener<T>() {
			public void onTaskStart() {
			}

			public void onTaskSuccess(T result) {
			}

			public void onTaskFaild(int errorCode, String reason) {
			}

			public void onTaskFinish() {
			}
		};
	}

	private static MainActivity account() {
		// Starts the app and switches to the account tab, whose entries open the screens under
		// test.
		MainActivity main = startApp();
		click(main.findViewById(R.id.rb_account));
		return main;
	}

	private static <T extends Activity> T open(MainActivity main, int entry, Class<T> screen) {
		// follow picks up the activity the click started; idle lets its first load run before the
		// caller reads views.
		click(main.findViewById(entry));
		T activity = follow(main, screen);
		idle();
		return activity;
	}

	private static View fragment(FragmentActivity activity, Class<? extends Fragment> type) {
		// Fragments attach asynchronously, so this waits until one of the type exists before
		// taking its view; the first match is used.
		idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
		return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get()
				.getView();
	}

	/** The favourites tab the user selects, once its rows have come. */
	private static ListView tab(MyCollectionActivity mine, ViewPager pager, int index, int rows) {
		// Passing false switches pages without smooth scrolling, so the page is current at once.
		pager.setCurrentItem(index, false);
		// The list is taken from the page at this index, and the call waits until it shows exactly
		// the given number of rows.
		ListView list = InformationJobsTest.pageList(pager, index);
		idleUntil(() -> count(list) == rows);
		return list;
	}

	private static ArticleGuideDetailActivity read(Activity from, ListView list) {
		// Always opens row 0, which is the only row in each tab it is used on.
		click(row(list, 0).findViewById(R.id.ll_article));
		return follow(from, ArticleGuideDetailActivity.class);
	}

	private static String url(ArticleGuideDetailActivity detail) {
		// The last URL the WebView was told to load, read from its shadow.
		return shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** The screen started last, with the item id (and play_type when not -1) it was given. */
	private static void assertOpened(Activity from, Class<? extends Activity> screen, int id, int playType) {
		// getNextStartedActivity removes the intent it returns, so repeated calls check successive
		// starts in order.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getIntExtra("id", -1));
		assertEquals(playType, next.getIntExtra("play_type", -1));
	}

	private static long favourites(Store.User user) {
		// Counts this user's favourites across all five types.
		return server().store().favourites().stream().filter(m -> m.uid() == user.uid).count();
	}

	private static String course(int id) {
		// Titles come from the store's seeded courses, so expected rows follow that data rather
		// than fixed strings.
		return server().store().courses().stream().filter(c -> c.getIntValue("course_id") == id).findFirst().get()
				.getString("title");
	}

	private static String live(int id) {
		return server().store().lives().stream().filter(l -> l.getIntValue("id") == id).findFirst().get()
				.getString("title");
	}

	private static void idle() {
		// Runs every task queued on the main looper, letting posted UI work and callbacks finish.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
