/*
 * Robolectric tests that drive the app's discover screens (lecturers, trainings and jobs) through
 * their real views and check what they show against the server's data and the intents they start.
 * Each test opens a screen from MainActivity through discover(), then waits with idleUntil until
 * the list's answers arrive. Rows are read through rows, row and clickRow, which skip the list's
 * header and footer views. The payment tests share the payIntent field: apply() records the intent
 * the detail started for a result, and backToDetail() hands the payment screen's result back
 * against it, so apply must run first. Server-side effects are read from server().store().
 */
package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.model.Job;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.doctor.ui.account.LoginActivity;
import com.sysavex.doctor.ui.college.HistoryVideoActivity;
import com.sysavex.doctor.ui.college.collegenew.OnlineVideoPlayActivity;
import com.sysavex.doctor.ui.college.collegenew.PlayDetailActivity;
import com.sysavex.doctor.ui.discover.PullTextView;
import com.sysavex.doctor.ui.discover.cultivate.CultivateActivity;
import com.sysavex.doctor.ui.discover.cultivate.CultivateDetailActivity;
import com.sysavex.doctor.ui.discover.cultivate.PaymentOrderActivity;
import com.sysavex.doctor.ui.discover.lecturer.CourseLiveFragment;
import com.sysavex.doctor.ui.discover.lecturer.LecturerActivity;
import com.sysavex.doctor.ui.discover.lecturer.LecturerIntroduceActivity;
import com.sysavex.doctor.ui.discover.talentexchange.FirmDetailFragment;
import com.sysavex.doctor.ui.discover.talentexchange.JobSearchActivity;
import com.sysavex.doctor.ui.discover.talentexchange.TalentExchangeActivity;
import com.sysavex.doctor.ui.discover.talentexchange.TalentExchangeDetailActivity;
import com.sysavex.doctor.wxapi.WXPayEntryActivity;
import com.sysavex.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class DiscoverJobsTest extends AppTest {


	/**
	 * Ten lecturers come on the first page, and loading more brings the total to exactly 12. Row
	 * 10, the first row of the second page, opens that lecturer's page, whose two tabs and the
	 * live booking are checked in turn.
	 */
	@Test
	public void j29LecturersAndALecturersCoursesAndLives() {
		MainActivity main = startApp();
		LecturerActivity lecturers = discover(main, R.id.ll_lecturer, LecturerActivity.class);
		XListView list = lecturers.findViewById(R.id.lv_lecturer);
		// The list fills asynchronously, so the count is asserted only after the first page has
		// arrived.
		idleUntil(() -> rows(list) > 0);
		assertEquals(10, rows(list));
		assertEquals("何静", text(row(list, 0), R.id.tv_lecture));
		loadMore(list);
		idleUntil(() -> rows(list) == 12);
		assertEquals("李秀英", text(row(list, 10), R.id.tv_lecture));

		clickRow(list, 10);
		LecturerIntroduceActivity page = follow(lecturers, LecturerIntroduceActivity.class);
		// The list is looked up again on each poll and checked for null before the cast, because
		// the page's content may not exist yet when polling starts.
		idleUntil(() -> page.findViewById(R.id.lv) != null && ((ListView) page.findViewById(R.id.lv)).getCount() > 0);
		assertEquals("李秀英", text(page, R.id.tv_name));
		// Courses tab: the lecturer's six courses, newest first; a row opens the course.
		ListView courses = page.findViewById(R.id.lv);
		assertEquals(6, courses.getCount());
		assertEquals("患者随访系统应用", text(row(courses, 0), R.id.tv_title));
		click(row(courses, 0).findViewById(R.id.ll_online));
		// getNextStartedActivity consumes the recorded intent, so the later calls on the same page
		// see only the starts that follow it.
		Intent course = shadowOf(page).getNextStartedActivity();
		assertEquals(OnlineVideoPlayActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(31, course.getIntExtra("id", 0));

		// Lives tab (the tab strip's second tab, 直播): the upcoming live 14, then the playbacks 8 and 2.
		TextView livesTab = (TextView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.tab)).getChildAt(0)).getChildAt(1);
		assertEquals("直播", livesTab.getText().toString());
		click(livesTab);
		// Both tabs use the id lv, so the lookup is limited to the lives fragment's view rather
		// than made on the whole page.
		ListView lives = fragment(page, CourseLiveFragment.class).findViewById(R.id.lv);
		assertEquals(3, lives.getCount());
		assertEquals("居家腹膜透析答疑", text(row(lives, 0), R.id.tv_title));
		click(row(lives, 0).findViewById(R.id.ll_play));
		Intent live = shadowOf(page).getNextStartedActivity();
		assertEquals(PlayDetailActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(14, live.getIntExtra("id", 0));
		// The upcoming live and the playback below open different screens and carry different
		// play_type extras, 3 here and 4 for the playback.
		assertEquals(3, live.getIntExtra("play_type", 0));
		click(row(lives, 1).findViewById(R.id.ll_play));
		Intent playback = shadowOf(page).getNextStartedActivity();
		assertEquals(HistoryVideoActivity.class.getName(), playback.getComponent().getClassName());
		assertEquals(8, playback.getIntExtra("id", 0));
		assertEquals(4, playback.getIntExtra("play_type", 0));
		// A playback row hides its booking button; only the upcoming live at row 0 can be booked.
		assertEquals(View.GONE, row(lives, 1).findViewById(R.id.iv_register).getVisibility());

		// Booking the live: logged out, the login dialog; logged in, the booking is made.
		View book = row(lives, 0).findViewById(R.id.iv_register);
		// The first tap happens while logged out, so it raises the confirm dialog, and confirming
		// starts LoginActivity instead of booking.
		click(book);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.findViewById(R.id.tv_makesure));
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		Store.User user = newUser();
		// The count is taken before booking, so the check does not depend on how many bookings
		// live 14 already holds in the store.
		int before = server().store().bookings(14).size();
		click(book);
		idleUntil(() -> "报名成功".equals(toast()));
		assertEquals(before + 1, server().store().bookings(14).size());
		assertTrue(server().store().bookings(14).contains(user.uid));
		// A third tap by the same user is answered with the already-booked toast; the booking
		// count is not read again after it.
		click(book);
		idleUntil(() -> "您已经报名".equals(toast()));
	}

	/**
	 * Four trainings are listed, row 2 is opened and its detail is compared with the list row, and
	 * then the ended training at row 3 is checked.
	 */
	@Test
	public void j30TrainingsAndATrainingsDetail() {
		MainActivity main = startApp();
		CultivateActivity trainings = discover(main, R.id.ll_cultivate, CultivateActivity.class);
		XListView list = trainings.findViewById(R.id.lv_cultivate);
		idleUntil(() -> rows(list) > 0);
		assertEquals(4, rows(list));
		assertEquals("腹膜透析专科护士培训", text(row(list, 2), R.id.tv_cultivate_title));
		assertEquals("￥1200", text(row(list, 2), R.id.tv_cost));

		clickRow(list, 2);
		CultivateDetailActivity detail = follow(trainings, CultivateDetailActivity.class);
		idleUntil(() -> "腹膜透析专科护士培训".equals(text(detail, R.id.tv_cultivate_title)));
		assertEquals("￥1200", text(detail, R.id.tv_cost));
		// Train.java: number = the cap, total = those signed up.
		assertEquals("限额40人", text(detail, R.id.tv_limit));
		// The signed-up figure is the seeded 12 plus the store's paid train orders for item 2.
		// With no paid orders it reads "已报名12人", and with one it reads "已报名13人".
		assertEquals("已报名" + (12 + paidOrders(2)) + "人", text(detail, R.id.tv_apply));
		assertEquals("广州市越秀区中山路2号", text(detail, R.id.tv_site));
		assertEquals("立即报名", text(detail, R.id.btn_apply));
		assertTrue(detail.findViewById(R.id.btn_apply).isEnabled());

		// The training that is over cannot be applied for.
		clickRow(list, 3);
		CultivateDetailActivity over = follow(trainings, CultivateDetailActivity.class);
		// The ended training's button text is set asynchronously, so the test waits for it before
		// checking that the button is disabled.
		idleUntil(() -> "已结束".equals(text(over, R.id.btn_apply)));
		assertFalse(over.findViewById(R.id.btn_apply).isEnabled());
	}

	/**
	 * xxhdpi has density 3, so the intro's 15dp margins are 45px a side. The text area is
	 * therefore the width minus 90px, and three lines hold exactly 3 × (width − 90) characters.
	 */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void anIntroOffersItsDetailsLinkOnlyWhenLongerThanThreeLinesOnA3xScreen() {
		PullTextView intro = training(0).findViewById(R.id.ptv_cultivate_introduce);
		View link = intro.findViewById(R.id.tv_to_detail);
		assertEquals("移植后随访规范与案例。", text(intro, R.id.text));
		assertEquals(View.GONE, link.getVisibility());
		// Text measures a pixel a character here; the 15dp margins are 45px a side.
		int lines = 3 * (intro.getWidth() - 2 * 45);
		showIntro(intro, lines);
		assertEquals(View.GONE, link.getVisibility());
		showIntro(intro, lines + 1);
		assertEquals(View.VISIBLE, link.getVisibility());
	}

	/**
	 * Sets text of exactly `length` copies of one character and measures the view at once, at its
	 * current width and with unbounded height.
	 */
	private static void showIntro(PullTextView intro, int length) {
		// A new char array is all NUL characters, so the replace produces a string of the repeated
		// character with exactly the requested length.
		intro.setText(new String(new char[length]).replace('\0', '肾'));
		// forceLayout clears the cached measurement, so the following measure pass runs again, and
		// the link's visibility is read right after it.
		intro.forceLayout();
		intro.measure(View.MeasureSpec.makeMeasureSpec(intro.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Training row 1 is item 3. Paying for it with Alipay creates an unpaid order, and the result
	 * returned to the detail reports a cancel, leaving the apply button as it was.
	 */
	@Test
	public void j31EnrolAndPayWithAlipayAnswersCancelledAndTheOrderStaysUnpaid() {
		CultivateDetailActivity detail = training(1);
		// Logged out: the code's own login dialog.
		click(detail.findViewById(R.id.btn_apply));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("登陆后才能报名！", text(dialog, R.id.tv_message));
		click(dialog.findViewById(R.id.btn_makeSure));
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		Store.User user = newUser();
		PaymentOrderActivity pay = apply(detail);
		assertEquals("血管通路实操工作坊", text(pay, R.id.tv_cultivate_title));
		assertEquals("￥1500", text(pay, R.id.tv_cost));
		assertEquals(user.phone, text(pay, R.id.tv_phone_number));
		// Pay without choosing a method.
		click(pay.findViewById(R.id.btn_pay));
		assertEquals("请选择一种支付方式", toast());

		click(pay.findViewById(R.id.ll_zhifubao_pay));
		click(pay.findViewById(R.id.btn_pay));
		// The payment screen finishes itself after the order request. By then the order exists in
		// the store, and order() still waits for it.
		idleUntil(pay::isFinishing);
		Store.Order order = order(user);
		assertEquals("0", order.paytype);
		assertEquals(3, order.itemId);
		assertFalse(order.paid);
		// Robolectric does not deliver a finished activity's result to its caller by itself, so
		// the result is handed back here.
		backToDetail(detail, pay);
		assertEquals("您取消了支付", toast());
		assertEquals("立即报名", text(detail, R.id.btn_apply));
	}

	/**
	 * The WeChat option creates no order until the WeChat package is installed. After that, the
	 * order's prepay id is sent to WeChat, and each errCode that WeChat returns shows its own
	 * toast.
	 */
	@Test
	public void j31WeChatPaysOnlyWhereWeChatIsInstalled() throws Exception {
		CultivateDetailActivity detail = training(1);
		Store.User user = newUser();
		letRequestsInFlightAnswer();
		PaymentOrderActivity pay = apply(detail);
		click(pay.findViewById(R.id.ll_wechat_pay));
		click(pay.findViewById(R.id.btn_pay));
		assertEquals("请安装微信客户端或者升级到较高的版本...", toast());
		// Without the package the code stops at the toast, before any order is made for this user.
		assertTrue(userOrders(user).isEmpty());

		// The device gets WeChat: the order is made and WeChat is asked to pay it.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Installing a PackageInfo under that package name in the shadow package manager is what
		// makes the second tap go on to create the order.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		click(pay.findViewById(R.id.btn_pay));
		// The start toward WeChat follows the order request asynchronously, so the test waits
		// until it has been recorded.
		idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Store.Order order = order(user);
		assertEquals("1", order.paytype);
		Intent toWeChat = shadowOf(pay).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getPackage());
		assertEquals(order.prepay_id, toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
		// WeChat answers: the user cancelled.
		weChatAnswers(-2);
		assertEquals("您取消了支付", toast());
		assertEquals("立即报名", text(detail, R.id.btn_apply));
		assertFalse(order.paid);
		weChatAnswers(-1);
		assertEquals("您支付失败了", toast());
		// WeChat reports paid (the test as WeChat): the training reads enrolled.
		weChatAnswers(0);
		assertEquals("您支付成功了", toast());
		assertEquals("已报名", text(detail, R.id.btn_apply));
		assertFalse(detail.findViewById(R.id.btn_apply).isEnabled());
	}

	@Test
	public void j31PaidByTheProvidersNotifyTheTrainingReadsEnrolledAndCannotBePaidAgain() {
		CultivateDetailActivity detail = training(1);
		Store.User user = newUser();
		String signed = text(detail, R.id.tv_apply);
		PaymentOrderActivity pay = apply(detail);
		click(pay.findViewById(R.id.ll_zhifubao_pay));
		click(pay.findViewById(R.id.btn_pay));
		idleUntil(pay::isFinishing);
		backToDetail(detail, pay);
		Store.Order order = order(user);
		// Alipay's server tells the stand-in the order was paid.
		assertEquals("fail", api("apiv1_notifyzfb/index", "out_trade_no", order.out_trade_no, "trade_status", "WAIT_BUYER_PAY"));
		assertFalse(order.paid);
		assertEquals("success", api("apiv1_notifyzfb/index", "out_trade_no", order.out_trade_no, "trade_status", "TRADE_SUCCESS"));
		assertTrue(order.paid);

		// Paying again from the screen still open: the server refuses.
		PaymentOrderActivity again = apply(detail);
		click(again.findViewById(R.id.ll_zhifubao_pay));
		click(again.findViewById(R.id.btn_pay));
		idleUntil(() -> "您已购买".equals(toast()));
		// The refused payment leaves the user's order count at one.
		assertEquals(1, userOrders(user).size());

		// Opened anew, the training reads enrolled, one more signed up.
		CultivateDetailActivity reopened = training(1);
		idleUntil(() -> "已报名".equals(text(reopened, R.id.btn_apply)));
		assertFalse(reopened.findViewById(R.id.btn_apply).isEnabled());
		// Removing every non-digit leaves the number, so "已报名12人" gives 12 and the reopened detail
		// must read "已报名13人".
		int was = Integer.parseInt(signed.replaceAll("\\D", ""));
		assertEquals("已报名" + (was + 1) + "人", text(reopened, R.id.tv_apply));
	}

	/**
	 * Jobs page like lecturers: ten rows first, then 12 in all. Row 10 opens a job whose company
	 * tab lists that company's four jobs, and each of those jobs opens its own detail.
	 */
	@Test
	public void j32BrowseJobsAndJ34AJobAndItsCompany() {
		MainActivity main = startApp();
		TalentExchangeActivity jobs = discover(main, R.id.ll_talent_exchange, TalentExchangeActivity.class);
		XListView list = jobs.findViewById(R.id.lv_talent_axchange);
		idleUntil(() -> rows(list) > 0);
		assertEquals(10, rows(list));
		assertEquals("质控专员", text(row(list, 0), R.id.tv_profession));
		assertEquals("12K-18K", text(row(list, 0), R.id.tv_payment));
		assertEquals("仁和肾病医院", text(row(list, 0), R.id.tv_hospital));
		loadMore(list);
		idleUntil(() -> rows(list) == 12);
		assertEquals("透析医师", text(row(list, 11), R.id.tv_profession));

		// J34: the job 透析护士 (company 2) and its company with the company's other jobs.
		clickRow(list, 10);
		TalentExchangeDetailActivity detail = follow(jobs, TalentExchangeDetailActivity.class);
		idleUntil(() -> "透析护士".equals(text(detail, R.id.tv_profession)));
		assertEquals("6K-10K", text(detail, R.id.tv_payment));
		assertEquals("2-5年", text(detail, R.id.tv_experience));
		assertEquals("2人", text(detail, R.id.tv_population));
		assertEquals("简历投递至邮箱：hr2@example.com\n上班地址：北京市东城区人民路8号", text(detail, R.id.tv_contact_way));
		click(detail.findViewById(R.id.rb_firm));
		View firm = fragment(detail, FirmDetailFragment.class);
		ListView others = firm.findViewById(R.id.lv_all_post);
		// The company's job list is filled asynchronously, so the test waits for its adapter
		// before reading any of the company fields.
		idleUntil(() -> others.getAdapter() != null);
		assertEquals("市第一人民医院", text(firm, R.id.tv_hospital));
		// Type and rank are found through the detail activity because the fragment's views are
		// part of its view hierarchy.
		assertEquals("公立医院", text(detail, R.id.tv_hospital_type));
		assertEquals("三级甲等", text(detail, R.id.tv_hospital_rank));
		assertEquals(4, others.getCount());
		assertEquals("院感专员", text(row(others, 0), R.id.tv_profession));
		clickRow(others, 0);
		TalentExchangeDetailActivity other = follow(detail, TalentExchangeDetailActivity.class);
		idleUntil(() -> "院感专员".equals(text(other, R.id.tv_profession)));
	}

	/**
	 * Recreating the job detail while the company tab is shown must leave exactly two tab
	 * fragments, only one of them visible. If new tabs were added beside the restored ones, the
	 * count would be more than two.
	 */
	@Test
	public void aJobRecreatedOnItsCompanyTabReusesBothTabs() {
		TalentExchangeActivity jobs = discover(startApp(), R.id.ll_talent_exchange, TalentExchangeActivity.class);
		XListView list = jobs.findViewById(R.id.lv_talent_axchange);
		idleUntil(() -> rows(list) > 0);
		clickRow(list, 0);
		ActivityController<TalentExchangeDetailActivity> detail = Robolectric
				.buildActivity(TalentExchangeDetailActivity.class, shadowOf(jobs).getNextStartedActivity()).setup();
		click(detail.get().findViewById(R.id.rb_firm));
		detail.recreate();
		// The recreated activity's fragment transactions are posted to the main looper, so they
		// are run before the fragments are counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> tabs = detail.get().getSupportFragmentManager().getFragments();
		assertEquals(2, tabs.size());
		assertEquals(1, tabs.stream().filter(f -> !f.isHidden()).count());
	}

	/**
	 * Searching runs as the box changes. In "腹透专科护士" the keyword "护士" occupies characters 4 and 5,
	 * so the blue span must run from 4 to the exclusive end 6.
	 */
	@Test
	public void j33SearchJobsAsTheUserTypesWithTheKeywordHighlighted() {
		MainActivity main = startApp();
		TalentExchangeActivity jobs = discover(main, R.id.ll_talent_exchange, TalentExchangeActivity.class);
		click(jobs.findViewById(R.id.iv_jumpsearch));
		JobSearchActivity search = follow(jobs, JobSearchActivity.class);
		EditText box = search.findViewById(R.id.et_search);
		XListView list = search.findViewById(R.id.lv_search_list);
		box.append("护");
		idleUntil(() -> rows(list) == 3); // answered before the next letter, so no answer comes late
		box.append("士");
		int blue = search.getResources().getColor(R.color.blue);
		// The test waits for the span rather than the row count, because three rows already exist
		// from the one-letter search before the two-letter answer arrives.
		idleUntil(() -> highlighted(row(list, 0).findViewById(R.id.tv_profession), blue, 4, 6));
		assertEquals(3, rows(list));
		assertEquals(View.GONE, search.findViewById(R.id.item_ll_play).getVisibility());
		TextView name = row(list, 0).findViewById(R.id.tv_profession);
		assertEquals("腹透专科护士", name.getText().toString());
		clickRow(list, 2);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(TalentExchangeDetailActivity.class.getName(), open.getComponent().getClassName());
		// The opened detail receives the whole Job as a Serializable extra under "JOB", not an id.
		assertEquals("透析护士", ((Job) open.getSerializableExtra("JOB")).jobname);

		// Clearing the box sends nothing: the results stay.
		box.setText("");
		// An empty box sends no request, so idling the looper once is enough to show that the
		// three rows remain.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, rows(list));
		// A word no job has: the no-result panel.
		box.setText("药师");
		idleUntil(() -> rows(list) == 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_result).getVisibility());
	}

	// ---- helpers

	private static boolean highlighted(TextView text, int color, int start, int end) {
		// Assumes the text is Spanned. It returns true only if a span of that colour starts and
		// ends at exactly those offsets, and false makes idleUntil keep polling.
		Spanned spanned = (Spanned) text.getText();
		for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
			if (span.getForegroundColor() == color && spanned.getSpanStart(span) == start
					&& spanned.getSpanEnd(span) == end) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects the discover tab first, because the entry view belongs to it, then taps the entry
	 * and returns the screen it started.
	 */
	private static <T extends Activity> T discover(MainActivity main, int entry, Class<T> screen) {
		click(main.findViewById(R.id.rb_discover));
		click(main.findViewById(entry));
		return follow(main, screen);
	}

	/** The training list opened from the app's start, the nth training opened (newest first). */
	private static CultivateDetailActivity training(int row) {
		CultivateActivity trainings = discover(startApp(), R.id.ll_cultivate, CultivateActivity.class);
		XListView list = trainings.findViewById(R.id.lv_cultivate);
		idleUntil(() -> rows(list) > 0);
		clickRow(list, row);
		CultivateDetailActivity detail = follow(trainings, CultivateDetailActivity.class);
		// The detail fills in asynchronously; an empty title means its data has not arrived yet.
		idleUntil(() -> !text(detail, R.id.tv_cultivate_title).isEmpty());
		return detail;
	}

	/**
	 * Set by apply() and read by backToDetail(), so it holds the intent of the last payment screen
	 * opened.
	 */
	private Intent payIntent;

	/** Taps 报名 (logged in) and opens the payment screen it started for a result. */
	private PaymentOrderActivity apply(CultivateDetailActivity detail) {
		click(detail.findViewById(R.id.btn_apply));
		// peek leaves the start recorded so that follow() can still open it; the request code is
		// checked so that the result can be returned against it.
		payIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertEquals(PaymentOrderActivity.REQUEST_PAY, shadowOf(detail).peekNextStartedActivityForResult().requestCode);
		return follow(detail, PaymentOrderActivity.class);
	}

	/** The payment screen finished: its result goes back to the detail as the system delivers it. */
	private void backToDetail(CultivateDetailActivity detail, PaymentOrderActivity pay) {
		// The saved intent, together with the result code and data set by the payment screen, is
		// what the detail receives as its result.
		shadowOf(detail).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** WeChat starts the app's WXPayEntryActivity with its answer (errCode). */
	private static void weChatAnswers(int errCode) {
		// The errCode extra is what the entry activity reads to choose among the cancelled, failed
		// and paid toasts.
		Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra("_wxapi_baseresp_errcode", errCode);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The entry activity must finish after handling the answer, leaving the detail screen on
		// top.
		assertTrue(entry.isFinishing());
	}

	private static Store.Order order(Store.User user) {
		// Waits until this user has exactly one order, so a duplicate order would make this wait
		// fail instead of passing.
		idleUntil(() -> userOrders(user).size() == 1);
		Store.Order order = userOrders(user).get(0);
		assertEquals("train", order.kind);
		return order;
	}

	private static List<Store.Order> userOrders(Store.User user) {
		List<Store.Order> mine = new ArrayList<>();
		// Filters the store's orders by uid, so orders of other users, including seeded ones, are
		// ignored.
		for (Store.Order o : server().store().orders()) {
			if (o.uid == user.uid) {
				mine.add(o);
			}
		}
		return mine;
	}

	private static long paidOrders(int tid) {
		// Counts only orders that are paid, of kind "train" and for item tid; orders of other
		// kinds or items do not count.
		return server().store().orders().stream().filter(o -> o.paid && o.kind.equals("train") && o.itemId == tid).count();
	}

	/** Data rows of a list (without XListView's header and footer). */
	private static int rows(ListView list) {
		// A list without an adapter counts as empty. Otherwise the header and footer are
		// subtracted: an adapter count of 14 with one of each gives 12 data rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of data row i, scrolled into view. */
	private static View row(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		// setSelection scrolls the row into the visible range, and relayout creates its child view
		// at once.
		list.setSelection(position);
		relayout(list);
		// Children are indexed from the first visible position, so the adapter position is
		// converted before the lookup.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Lays the list out at once, as the next frame would. */
	private static void relayout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	private static void clickRow(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		// The item click is passed the adapter position, header included, as a real tap would do;
		// the looper is then idled so that the started screen is recorded.
		list.performItemClick(row(list, i), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the end of the list and taps its "查看更多" footer. */
	private static void loadMore(XListView list) {
		// Showing the last data row scrolls the list to its end, which brings the footer on screen
		// as the last child.
		row(list, rows(list) - 1);
		View footer = list.getChildAt(list.getChildCount() - 1);
		// The tap goes to the footer's first child, so the footer view itself is not clicked.
		click(((ViewGroup) footer).getChildAt(0));
	}

	/** The view of the screen's fragment of that class. */
	private static View fragment(FragmentActivity screen, Class<? extends Fragment> type) {
		// Returns the view of the first fragment of that class, or fails the test with its name if
		// no such fragment exists.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * The three overloads look a view up by id within a screen, a dialog or a row, assume it is a
	 * TextView and return its text as a String.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
