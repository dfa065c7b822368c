/*
 * Drives the live, playback and interview screens end to end on Robolectric against the test
 * server, checking both what they show and what the server's store records: bookings, comments,
 * likes, favourites and watch records. A @Before step registers every video and stream URL with
 * ShadowMediaPlayer and collects each MediaPlayer the app creates into players, so tests find a
 * player by its data source. wifi flips the connectivity state and re-sends the sticky broadcast
 * the screens react to. Rows are checked by rendering them through the list's adapter and
 * flattening their visible texts with texts; two tests call PlayerEngine directly.
 */
package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvador.playersdk.PlayerEngine;
import com.pelvador.playersdk.callback.InitEngineCallback;
import com.pelvador.playersdk.domain.MessageInfo;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.doctor.ui.account.MyCollectionActivity;
import com.sysavex.doctor.ui.college.HistoryVideoActivity;
import com.sysavex.doctor.ui.college.InterviewDetailActivity;
import com.sysavex.doctor.ui.college.SearchActivity;
import com.sysavex.doctor.ui.college.collegenew.PlayDetailActivity;
import com.sysavex.doctor.ui.discover.lecturer.LecturerActivity;
import com.sysavex.doctor.ui.discover.lecturer.LecturerIntroduceActivity;
import com.sysavex.doctor.utils.SecurityUtils;
import com.sysavex.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Lives, playbacks and interviews (J8, J9, J12–J18) and the player platform. */
public class LiveJobsTest extends AppTest {

	/**
	 * Every MediaPlayer the app creates during one test, in creation order; tests index it, so
	 * players.get(0) is the first one built. JUnit makes a new instance per test, so each test
	 * starts with an empty list.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	/** The device's part: the media the stand-in serves, and a network (mobile data) announced. */
	@Before
	public void device() {
		// The create listener is set before any screen starts, so every player built in the test
		// is recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (int id = 1; id <= 15; id++) {
			media("video/playback_" + id + ".mp4");
			// %02d pads the id to two digits: id 1 gives hls/wb1001 and id 13 gives hls/wb1013,
			// the stream ids the tests use.
			media(String.format("hls/wb10%02d/index.m3u8", id));
		}
		for (int id = 1; id <= 5; id++) {
			media("video/interview_" + id + ".mp4");
		}
		// Every test starts on mobile data; tests that want Wi-Fi call wifi(true) themselves.
		wifi(false);
	}

	@Test
	public void browseExpertLives() {
		MainActivity main = startApp();
		click(main.findViewById(R.id.tv_expert_play));
		ListView list = main.findViewById(R.id.list_play);
		idleUntil(() -> texts(list).contains("往期直播"));
		String shown = texts(list);
		// texts joins rows with '|' and ends each text with a space, so the pattern reads: the
		// upcoming header, three upcoming lives, the past header, then the first past live.
		assertTrue(shown, shown.matches("预告直播 \\|透析患者的血压管理 .*\\|居家腹膜透析答疑 .*\\|透析中心院感防控 .*\\|往期直播 \\|高磷血症的管理 .*"));
		// The adapter count is one more than 2 headers + 3 upcoming + 10 past = 15; the minus one
		// sets that extra row aside.
		assertEquals(2 + 3 + 10, list.getAdapter().getCount() - 1);
		// The first page of past lives holds ten, so an older title is already shown and a later
		// one is not yet.
		assertTrue(shown, shown.contains("肾移植术后的随访") && !shown.contains("血液透析患者的容量管理"));

		scrollToEnd(list);
		// One page later there are twelve past rows, 2 + 3 + 12 = 17 plus the extra row.
		idleUntil(() -> list.getAdapter().getCount() - 1 == 2 + 3 + 12);
		// The list ends on the two oldest past lives and then a row with no visible text, which
		// leaves two '|' together at the end.
		assertTrue(texts(list), texts(list).matches(".*\\|腹膜透析导管的护理 [^|]*\\|血液透析患者的容量管理 [^|]*\\|\\|"));
	}

	@Test
	public void bookALiveFromTheExpertListAndTheLivePage() throws Exception {
		String phone = register()[0];
		login(phone);
		// The store keys bookings by uid, so it is read once before any booking is made.
		int uid = server().store().user(phone).uid;
		MainActivity main = startApp();
		click(main.findViewById(R.id.tv_expert_play));
		ListView list = main.findViewById(R.id.list_play);
		idleUntil(() -> texts(list).contains("往期直播"));
		assertFalse(booked(list, "居家腹膜透析答疑"));

		// This title is live 14 in the store; the row's icon changes only after the list reloads,
		// hence the wait that follows.
		tap(list, "居家腹膜透析答疑", R.id.iv_register);
		toasted("报名成功");
		assertTrue(server().store().bookings(14).contains(uid));
		idleUntil(() -> booked(list, "居家腹膜透析答疑"));
		tap(list, "居家腹膜透析答疑", R.id.iv_register);
		// A second tap on a live already booked only toasts and adds no booking.
		toasted("您已经报名");

		tap(list, "透析中心院感防控", R.id.ll_play);
		PlayDetailActivity live = follow(main, PlayDetailActivity.class);
		TextView count = live.findViewById(R.id.tv_person_num);
		// The count label reads zero booked before the user books live 15.
		idleUntil(() -> count.getText().toString().equals("0已报名"));
		click(live.findViewById(R.id.iv_register));
		toasted("报名成功");
		assertEquals(R.drawable.ic_registered_name, icon(live.getWindow().getDecorView()));
		assertTrue(server().store().bookings(15).contains(uid));
		// The detail screen must have set RESULT_OK once the booking succeeded.
		assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
		click(live.findViewById(R.id.iv_register));
		toasted("您已经报名");
		// Reads the video view's private enable flag, which must be true for a booked user.
		assertTrue(ReflectionHelpers.<Boolean>getField(live.findViewById(R.id.videoView), "enable"));
	}

	@Test
	public void bookALiveFromSearchFavouritesTheLecturerPageAndAPlaybackPage() throws Exception {
		String phone = register()[0];
		login(phone);
		int uid = server().store().user(phone).uid;
		MainActivity main = startApp();

		click(main.findViewById(R.id.iv_search));
		SearchActivity search = follow(main, SearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("居家");
		ListView found = search.findViewById(R.id.lv_search_list);
		tap(found, "居家腹膜透析答疑", R.id.iv_register);
		idleUntil(() -> booked(found, "居家腹膜透析答疑"));
		assertTrue(server().store().bookings(14).contains(uid));

		// a live the user keeps among the favourites (kept from another device)
		api("apiv1_keep/index", "atk", token(phone), "type", "5", "id", "13");
		// The favourite of live 13 (type 5) was made through the API with the user's token, so the
		// collection screen can only learn of it from the server.
		click(main.findViewById(R.id.rb_account));
		click(main.findViewById(R.id.ll__my_collection));
		ViewPager pages = follow(main, MyCollectionActivity.class).findViewById(R.id.vp_content);
		// Page 4 of the collection pager holds the favourite lives.
		pages.setCurrentItem(4);
		ListView kept = listShowing(pages, "透析患者的血压管理");
		tap(kept, "透析患者的血压管理", R.id.iv_register);
		toasted("报名成功");
		assertTrue(server().store().bookings(13).contains(uid));
		// Switching to page 3 and back to 4; afterwards the kept row must show the booked icon.
		pages.setCurrentItem(3);
		pages.setCurrentItem(4);
		idleUntil(() -> booked(kept, "透析患者的血压管理"));

		click(main.findViewById(R.id.rb_discover));
		click(main.findViewById(R.id.ll_lecturer));
		LecturerActivity lecturers = follow(main, LecturerActivity.class);
		ListView names = lecturers.findViewById(R.id.lv_lecturer);
		// The lecturer list loads asynchronously, and row(names, text) answers null until the name
		// is rendered.
		idleUntil(() -> row(names, "张明") != null);
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			if (texts(names.getAdapter().getView(i, null, names)).contains("张明")) {
				// performItemClick with a null view goes through the list's item click listener,
				// as a tap on the row would.
				names.performItemClick(null, i, 0);
			}
		}
		ViewPager tabs = follow(lecturers, LecturerIntroduceActivity.class).findViewById(R.id.vp_content);
		idleUntil(() -> tabs.getAdapter() != null);
		// Tab 1 of the lecturer page lists that lecturer's lives.
		tabs.setCurrentItem(1);
		tap(listShowing(tabs, "透析中心院感防控"), "透析中心院感防控", R.id.iv_register);
		toasted("报名成功");
		assertTrue(server().store().bookings(15).contains(uid));

		// HistoryVideoActivity offers booking only when opened as a live (play_type 3), which no list does
		Intent open = new Intent(main, HistoryVideoActivity.class).putExtra("id", 14).putExtra("play_type", 3);
		// Live 14 was booked from search above, so the screen opened as a live shows the booked
		// icon and a tap only toasts.
		HistoryVideoActivity asLive = Robolectric.buildActivity(HistoryVideoActivity.class, open).setup().get();
		idleUntil(() -> icon(asLive.getWindow().getDecorView()) == R.drawable.ic_registered_name);
		click(asLive.findViewById(R.id.iv_register));
		assertEquals("您已经报名", toast());
	}

	@Test
	public void bookingWhileLoggedOutAsksToLogIn() {
		MainActivity main = startApp();
		click(main.findViewById(R.id.tv_expert_play));
		ListView list = main.findViewById(R.id.list_play);
		idleUntil(() -> texts(list).contains("往期直播"));
		tap(list, "居家腹膜透析答疑", R.id.iv_register);
		// Logged out, the list row opens a dialog asking to log in, while the detail screen below
		// only toasts.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("请先登录"));

		tap(list, "透析中心院感防控", R.id.ll_play);
		PlayDetailActivity live = follow(main, PlayDetailActivity.class);
		click(live.findViewById(R.id.iv_register));
		assertEquals("请登录", toast());
	}

	@Test
	public void watchAPlaybackWithItsIntroduction() throws Exception {
		String phone = register()[0];
		login(phone);
		MainActivity main = startApp();
		HistoryVideoActivity playback = openFromExpertList(main, "透析机报警的处理", HistoryVideoActivity.class);
		// playback_11.mp4 is this playback's media; playing turns true once the player built for
		// it has started.
		idleUntil(() -> playing("video/playback_11.mp4"));
		assertEquals("透析机报警的处理", text(playback, R.id.tv_title));
		assertEquals("陈伟", text(playback, R.id.tv_name));
		ListView intro = playback.findViewById(R.id.list_introduce);
		idleUntil(() -> texts(intro).contains("本次直播主题为透析机报警的处理"));
		assertTrue(texts(intro).contains("负责透析机与水处理系统的维护。"));
		// INVISIBLE rather than GONE: the members-only gate keeps its space but is not shown for a
		// playback open to all.
		assertEquals(View.INVISIBLE, playback.findViewById(R.id.ll_vip).getVisibility());
		// Watching leaves a watch record for playback 11 in the store.
		assertTrue(watched(phone, "playback", 11));
	}

	@Test
	public void aMembersOnlyPlaybackPlaysForMembersOnly() throws Exception {
		login("13800000002");
		letRequestsInFlightAnswer();
		MainActivity main = startApp();
		HistoryVideoActivity gate = openFromExpertList(main, "高磷血症的管理", HistoryVideoActivity.class);
		idleUntil(() -> "高磷血症的管理".equals(text(gate, R.id.tv_title)));
		assertEquals(View.VISIBLE, gate.findViewById(R.id.ll_vip).getVisibility());
		assertTrue(texts(gate.findViewById(R.id.ll_vip)).contains("该课程仅限VIP会员观看"));
		// No player is built while the gate shows.
		assertTrue(players.isEmpty());

		// Switching to a member while the screen stays open must lift the gate and start
		// playback_12 without reopening the playback.
		AccountController.getInstance().logout();
		login("13800000001");
		idleUntil(() -> playing("video/playback_12.mp4"));
		assertEquals(View.INVISIBLE, gate.findViewById(R.id.ll_vip).getVisibility());
	}

	@Test
	public void watchALiveOnWifi() throws Exception {
		String phone = register()[0];
		login(phone);
		letRequestsInFlightAnswer();
		wifi(true);
		MainActivity main = startApp();
		PlayDetailActivity live = openFromExpertList(main, "透析患者的血压管理", PlayDetailActivity.class);
		idleUntil(() -> "透析患者的血压管理".equals(text(live, R.id.tv_title)));
		assertEquals(View.GONE, live.findViewById(R.id.tv_no_play).getVisibility());
		// The live builds exactly one player and prepares it with the HLS stream of wb1013; the
		// play button then starts it.
		idleUntil(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.PREPARED);
		assertEquals(DataSource.toDataSource(server().baseUrl() + "hls/wb1013/index.m3u8"),
				shadowOf(players.get(0)).getDataSource());
		click(live.findViewById(R.id.btn_play));
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void aLiveWatchedOnWifiIsShutWhenTheUserLogsOut() throws Exception {
		login(register()[0]);
		wifi(true);
		MainActivity main = startApp();
		PlayDetailActivity live = openFromExpertList(main, "透析患者的血压管理", PlayDetailActivity.class);
		idleUntil(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.PREPARED);
		// Logged out after the player was prepared, the play button toasts that the user has not
		// booked and the player stays paused.
		AccountController.getInstance().logout();
		letRequestsInFlightAnswer();
		click(live.findViewById(R.id.btn_play));
		assertEquals("您还没有报名!", toast());
		assertFalse(players.get(0).isPlaying());
	}

	@Test
	public void aLiveOpenedOnWifiIsNotStartedAgainOnMobileData() throws Exception {
		login(register()[0]);
		letRequestsInFlightAnswer();
		wifi(true);
		MainActivity main = startApp();
		PlayDetailActivity live = openFromExpertList(main, "透析患者的血压管理", PlayDetailActivity.class);
		idleUntil(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.PREPARED);
		// The engine kept in the video view's private field is compared after the network drops to
		// mobile data: the same engine and a single player mean the live was not reopened.
		Object engine = ReflectionHelpers.getField(live.findViewById(R.id.videoView), "engine");
		wifi(false); // the Wi-Fi drops (still switched on), mobile data carries on
		letRequestsInFlightAnswer();
		assertEquals(engine, ReflectionHelpers.getField(live.findViewById(R.id.videoView), "engine"));
		assertEquals(1, players.size());
	}

	@Test
	public void aLiveOutsideItsWindowOrLoggedOutShowsTheNotes() throws Exception {
		wifi(true);
		MainActivity main = startApp();
		PlayDetailActivity live = openFromExpertList(main, "透析患者的血压管理", PlayDetailActivity.class);
		idleUntil(() -> "透析患者的血压管理".equals(text(live, R.id.tv_title)));
		// Logged out, the login notes show even on Wi-Fi.
		assertEquals(View.VISIBLE, live.findViewById(R.id.ll_login).getVisibility());
		assertTrue(texts(live.findViewById(R.id.ll_login)).contains("登录后才能观看"));

		login(register()[0]);
		PlayDetailActivity later = openFromExpertList(main, "居家腹膜透析答疑", PlayDetailActivity.class);
		idleUntil(() -> later.findViewById(R.id.tv_no_play).getVisibility() == View.VISIBLE);
		// Live 14 is outside its broadcast window: the no-play note shows, the login notes hide,
		// and after idling no player exists for stream wb1014.
		assertEquals("当前不在直播时间", text(later, R.id.tv_no_play));
		assertEquals(View.GONE, later.findViewById(R.id.ll_login).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, player("hls/wb1014/index.m3u8"));
	}

	@Test
	public void thePlayerEngineTurnsPagesAndChatsForACaller() throws Exception {
		String base = server().baseUrl();
		List<String> pages = new CopyOnWriteArrayList<>();
		PlayerEngine live = engine("wb1013", pages);
		assertTrue(live.isDirect());
		assertEquals(base + "hls/wb1013/index.m3u8", live.getVideoUrl());
		// docPage is the slide the store says the stream is on now; the engine reports each page
		// as a full image URL through the page listener.
		int page = server().store().docPage("wb1013");
		idleUntil(() -> pages.contains(base + "slides/doc1013/" + page + ".jpg"));
		// Next of five pages, wrapping: page 5 gives 5 % 5 + 1 = 1 and page 2 gives 3, so the next
		// URL always differs from the current one.
		int next = page % 5 + 1;
		api("api/playerapi/v1/doc/turn", "token", streamToken("wb1013"), "page", String.valueOf(next));
		idleUntil(() -> pages.contains(base + "slides/doc1013/" + next + ".jpg"));

		List<MessageInfo> heard = new CopyOnWriteArrayList<>();
		List<MessageInfo> heardElsewhere = new CopyOnWriteArrayList<>();
		live.setOnChatReceiveListener(heard::add);
		live.initChat();
		// A second engine on the same stream checks that a message sent by one reaches every
		// listener on the stream, not only the sender's.
		PlayerEngine other = engine("wb1013", new ArrayList<>());
		other.setOnChatReceiveListener(heardElsewhere::add);
		other.initChat();
		AtomicReference<Object> answer = new AtomicReference<>();
		// The handler gets the result of sending: msg.what carries the 7 passed last, and msg.obj
		// the server's JSON answer, so answer reads 7 followed by an object whose status is 1.
		live.sendMessage("请问透析间期体重增长多少合适？", "", new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				answer.set(msg.what + " " + msg.obj);
			}
		}, 7);
		idleUntil(() -> answer.get() != null && said(heard) && said(heardElsewhere));
		assertTrue(String.valueOf(answer.get()).startsWith("7 {\"status\":1"));
		List<Store.ChatMsg> chat = server().store().chat("wb1013");
		assertTrue(chat.get(chat.size() - 1).data().contains("请问透析间期体重增长多少合适？"));
		live.onActivityDestory();
		other.onActivityDestory();

		// wb1001 is a recorded stream: not direct, its slide chosen from the number passed (0
		// gives slide 1, 1100000 gives slide 2), and its chat history loaded by initChat.
		PlayerEngine recorded = engine("wb1001", pages);
		assertFalse(recorded.isDirect());
		assertEquals(base + "slides/doc1001/1.jpg", recorded.getDocUrl(0));
		assertEquals(base + "slides/doc1001/2.jpg", recorded.getDocUrl(1100000));
		recorded.initChat();
		assertEquals(server().store().chat("wb1001").get(0).data(), recorded.getMessageList().get(0).data);
	}

	@Test
	public void thePlayerEngineTellsItsCallerOfAStreamThePlatformRefuses() {
		PlayerEngine engine = new PlayerEngine();
		// The server does not know this stream or token, and getVideoInfo must hand the platform's
		// refusal text to onInitFail.
		engine.init("wb1999", "no-such-token", RuntimeEnvironment.getApplication()); // a stream the platform does not know
		AtomicReference<String> result = new AtomicReference<>();
		engine.getVideoInfo(new InitEngineCallback() {
			public void onInitSuccess(PlayerEngine e) {
				result.set("ok");
			}

			public void onInitFail(String reason) {
				result.set("fail " + reason);
			}
		});
		idleUntil(() -> result.get() != null);
		assertTrue(result.get(), result.get().startsWith("fail ") && result.get().contains("直播不存在或token无效"));
	}

	@Test
	public void commentOnALiveAndOnAPlayback() throws Exception {
		String phone = register()[0];
		login(phone);
		int uid = server().store().user(phone).uid;
		MainActivity main = startApp();
		PlayDetailActivity live = openFromExpertList(main, "透析患者的血压管理", PlayDetailActivity.class);
		comment(live, "直播讲得很清楚");
		// The sent comment is at index 0 of the store's list for live 13, with the sender's uid.
		assertEquals("直播讲得很清楚", server().store().comments("live", 13).get(0).content());
		assertEquals(uid, server().store().comments("live", 13).get(0).uid());

		HistoryVideoActivity playback = openFromExpertList(main, "透析患者的心理支持", HistoryVideoActivity.class);
		comment(playback, "回放很有帮助");
		assertEquals("回放很有帮助", server().store().comments("playback", 9).get(0).content());
	}

	@Test
	public void anEmptyCommentIsRefused() {
		login("13800000002");
		MainActivity main = startApp();
		HistoryVideoActivity playback = openFromExpertList(main, "透析患者的心理支持", HistoryVideoActivity.class);
		idleUntil(() -> texts(playback.findViewById(R.id.list_introduce)).contains("评论"));
		// Counted before the tap, so the assert below proves nothing was stored.
		int before = server().store().comments("playback", 9).size();
		click(playback.findViewById(R.id.tv_send_comment));
		assertEquals("不能为空", toast());
		assertEquals(before, server().store().comments("playback", 9).size());
	}

	@Test
	public void shareLikeAndFavouriteAPlaybackAndUndoBoth() throws Exception {
		String phone = register()[0];
		login(phone);
		letRequestsInFlightAnswer();
		int uid = server().store().user(phone).uid;
		MainActivity main = startApp();
		HistoryVideoActivity playback = openFromExpertList(main, "肾性骨病的诊治", HistoryVideoActivity.class);
		idleUntil(() -> texts(playback.findViewById(R.id.list_introduce)).contains("本次直播主题为肾性骨病的诊治"));
		idleUntil(() -> "肾性骨病的诊治".equals(text(playback, R.id.tv_title)));
		click(playback.findViewById(R.id.btn_share));
		// The share button starts a chooser; the Intent inside its EXTRA_INTENT is the SEND
		// carrying the title, the introduction and the share page link for live 8 joined by
		// newlines, plus an image stream.
		idleUntil(() -> shadowOf(playback).peekNextStartedActivity() != null);
		Intent send = shadowOf(playback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("肾性骨病的诊治\n本次直播主题为肾性骨病的诊治，由专家结合临床实例讲解。\n" + server().baseUrl()
				+ "page/share.html?type=live&id=8", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		TextView good = playback.findViewById(R.id.rb_good);
		TextView keep = playback.findViewById(R.id.rb_save);
		// likes is the count shown at load; each tap must move the label by one and add or remove
		// the user's like in the store.
		int likes = Integer.parseInt(good.getText().toString());
		click(good);
		toasted("点赞成功");
		assertEquals(String.valueOf(likes + 1), good.getText().toString());
		assertTrue(marked(server().store().likes(), uid, 8));
		click(good);
		toasted("取消点赞成功");
		assertEquals(String.valueOf(likes), good.getText().toString());
		assertFalse(marked(server().store().likes(), uid, 8));

		// The favourite label switches between 未收藏 and 已收藏, each with its own toast and store
		// change.
		assertEquals("未收藏", keep.getText().toString());
		click(keep);
		idleUntil(() -> "已收藏".equals(keep.getText().toString()));
		assertEquals("收藏成功", toast());
		assertTrue(marked(server().store().favourites(), uid, 8));
		click(keep);
		idleUntil(() -> "未收藏".equals(keep.getText().toString()));
		assertEquals("取消收藏成功", toast());
		assertFalse(marked(server().store().favourites(), uid, 8));
	}

	@Test
	public void sharingBeforeThePageLoadedOrLikingLoggedOutGivesTheNotes() {
		MainActivity main = startApp();
		click(main.findViewById(R.id.tv_expert_play));
		ListView list = main.findViewById(R.id.list_play);
		tap(list, "肾性骨病的诊治", R.id.ll_play);
		// the user taps share at once, before the playback's page has loaded (its answer is not handled yet)
		HistoryVideoActivity playback = Robolectric
				.buildActivity(HistoryVideoActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
		// create() alone leaves the activity unstarted, so the page's answer is not handled yet;
		// share still opens a chooser but toasts that the image is empty.
		playback.findViewById(R.id.btn_share).performClick();
		assertEquals("分享的图片为空", toast());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(playback).getNextStartedActivity().getAction());

		click(playback.findViewById(R.id.rb_good));
		assertEquals("请登录", toast());
		click(playback.findViewById(R.id.rb_save));
		assertEquals("请登录", toast());
	}

	@Test
	public void watchTheHotInterviewAndCommentOnIt() throws Exception {
		String phone = register()[0];
		login(phone);
		int uid = server().store().user(phone).uid;
		wifi(true);
		// Wi-Fi and a logged-in user let interview 5 start playing with no tap, and the visit
		// leaves a watch record.
		InterviewDetailActivity interview = openHotInterview(startApp());
		idleUntil(() -> playing("video/interview_5.mp4"));
		assertEquals("营养师谈透析饮食", text(interview, R.id.tv_title));
		assertTrue(watched(phone, "interview", 5));

		ListView list = interview.findViewById(R.id.list_play_detail_comment);
		idleUntil(() -> texts(list).contains("专家访谈：营养师谈透析饮食。"));
		((EditText) interview.findViewById(R.id.et_write_comment)).setText("访谈很实用");
		click(interview.findViewById(R.id.tv_send_comment));
		toasted("评论成功");
		idleUntil(() -> texts(list).contains("访谈很实用"));
		assertEquals(uid, server().store().comments("interview", 5).get(0).uid());
		assertEquals("访谈很实用", server().store().comments("interview", 5).get(0).content());
	}

	@Test
	public void theInterviewLoggedOutAndAnEmptyCommentGiveTheNotes() {
		wifi(true);
		InterviewDetailActivity interview = openHotInterview(startApp());
		ListView list = interview.findViewById(R.id.list_play_detail_comment);
		idleUntil(() -> texts(list).contains("专家访谈：营养师谈透析饮食。"));
		assertEquals(View.VISIBLE, interview.findViewById(R.id.ll_login).getVisibility());
		// Logged out on Wi-Fi, the login notes show and no player is built; an empty comment only
		// toasts.
		assertTrue(players.isEmpty());
		int before = server().store().comments("interview", 5).size();
		click(interview.findViewById(R.id.tv_send_comment));
		assertEquals("请输入评论内容", toast());
		assertEquals(before, server().store().comments("interview", 5).size());
	}

	@Test
	public void aLiveKeepsOnePlayerWhenTheUserComesBackToIt() throws Exception {
		login(register()[0]);
		wifi(true);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayDetailActivity.class).putExtra("id", 13)
				.putExtra("play_type", 3);
		// settle runs the main looper for about two seconds before the live is built.
		settle();
		ActivityController<PlayDetailActivity> live = Robolectric.buildActivity(PlayDetailActivity.class, open).setup();
		idleUntil(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.PREPARED);
		// the share sheet (or Home) covers the live, and the user comes back
		live.pause().stop().restart().start().resume();
		settle();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
	}

	@Test
	public void olderCommentsLoadAtTheEndOfALongList() throws Exception {
		String atk = token(register()[0]);
		// Tops the store up to exactly 105 comments on playback 10, whatever it already held; the
		// first page shows 100 and one scroll the last 5.
		for (int i = server().store().comments("playback", 10).size() + 1; i <= 105; i++) {
			api("apiv1_playback/commentSend", "atk", atk, "live_id", "10", "content", "回放评论" + i);
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HistoryVideoActivity.class).putExtra("id", 10);
		HistoryVideoActivity playback = Robolectric.buildActivity(HistoryVideoActivity.class, open).setup().get();
		ListView list = playback.findViewById(R.id.list_introduce);
		idleUntil(() -> commentRows(list) == 100);
		scrollToEnd(list);
		idleUntil(() -> commentRows(list) == 105);
		// The trailing space texts adds after each TextView makes this match comment 1 only, not
		// 10 or 105.
		assertTrue(texts(list).contains("回放评论1 "));
	}

	@Test
	public void interviewCommentsPageOnFromTheNewestAfterSendingOne() throws Exception {
		String phone = register()[0];
		String atk = token(phone);
		// Interview comments page by 50: 121 stored, first page 50, one scroll 100. Sending
		// restarts from the newest page, so the count drops back to 50 with the new comment in it,
		// and one more scroll must reach 100 again without a repeated page.
		for (int i = server().store().comments("interview", 4).size() + 1; i <= 121; i++) {
			api("apiv1_interview/commentsend", "atk", atk, "interview_id", "4", "content", "访谈评论" + i);
		}
		login(phone);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), InterviewDetailActivity.class).putExtra("id", 4);
		InterviewDetailActivity interview = Robolectric.buildActivity(InterviewDetailActivity.class, open).setup().get();
		ListView list = interview.findViewById(R.id.list_play_detail_comment);
		idleUntil(() -> commentRows(list) == 50);
		scrollToEnd(list);
		idleUntil(() -> commentRows(list) == 100);
		((EditText) interview.findViewById(R.id.et_write_comment)).setText("访谈的最新评论");
		click(interview.findViewById(R.id.tv_send_comment));
		idleUntil(() -> commentRows(list) == 50 && texts(list).contains("访谈的最新评论"));
		scrollToEnd(list);
		// Waits for at least 100 and then asserts exactly 100, so a duplicated page fails the
		// assert instead of timing out.
		idleUntil(() -> commentRows(list) >= 100);
		assertEquals(100, commentRows(list));
	}

	@Test
	public void theExpertListScrollsWhileOneOfItsTwoReloadsIsOnItsWay() throws Exception {
		MainActivity main = startApp();
		click(main.findViewById(R.id.tv_expert_play));
		ListView list = main.findViewById(R.id.list_play);
		idleUntil(() -> texts(list).contains("往期直播"));
		String shown = texts(list);
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// Holds requests whose URI is a suffix of the past-lives API URL; held opens when one is
		// sent and release lets it answer.
		holdRequests(uri -> API.oldPlayList().endsWith(uri), held, release);
		SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
		// Gives the list a size, so scrollListBy below has something to move.
		layOut(list);
		pull(layout);
		// the upcoming lives answer first; the user scrolls while the past ones are on their way
		idleUntil(() -> held.getCount() == 0 && !layout.isRefreshing());
		// 120 pixels moves the list while only the upcoming half has answered; after release it
		// must show the same texts as before the pull, neither lost nor doubled.
		list.scrollListBy(120);
		release.countDown();
		idleUntil(() -> texts(list).equals(shown));
	}

	@Test
	public void theExpertListLeftWithItsScreenNoLongerReloadsOnLogin() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get().findViewById(R.id.tv_expert_play));
		ListView list = main.get().findViewById(R.id.list_play);
		idleUntil(() -> texts(list).contains("往期直播"));
		// The screen is destroyed before the login, so any reload it still triggered would reach
		// holdRequests.
		main.pause().stop().destroy();
		CountDownLatch asked = new CountDownLatch(1);
		// The release latch starts at zero, so a matching request is counted but not held; asked
		// staying at 1 proves none was sent.
		holdRequests(uri -> API.advancePlayList().endsWith(uri), asked, new CountDownLatch(0));
		login(register()[0]);
		letRequestsInFlightAnswer();
		assertEquals(1, asked.getCount());
	}

	@Test
	public void aPlaybackPulledDownKeepsItsCommentsUntilTheAnswersCome() throws Exception {
		api("apiv1_playback/commentSend", "atk", token(register()[0]), "live_id", "5", "content", "回放的一条评论");
		int n = server().store().comments("playback", 5).size();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HistoryVideoActivity.class).putExtra("id", 5);
		HistoryVideoActivity playback = Robolectric.buildActivity(HistoryVideoActivity.class, open).setup().get();
		ListView list = playback.findViewById(R.id.list_introduce);
		idleUntil(() -> commentRows(list) == n);
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// The comment list request is held; while it is, and after it answers, the list must still
		// show the n comments, neither cleared nor doubled.
		holdRequests(uri -> API.oldCommnetList().endsWith(uri), held, release);
		SwipeRefreshLayout layout = playback.findViewById(R.id.layout_refresh);
		pull(layout);
		idleUntil(() -> held.getCount() == 0);
		assertEquals(n, commentRows(list));
		release.countDown();
		idleUntil(() -> !layout.isRefreshing());
		assertEquals(n, commentRows(list));
	}

	@Test
	public void playbackCommentsPagedPastTheOldestThenSentShowEachOnce() throws Exception {
		String phone = register()[0];
		String atk = token(phone);
		// Tops playback 7 up to 105 comments; after the first page of 100 and a scroll to 105, two
		// more scrolls past the oldest must add nothing.
		for (int i = server().store().comments("playback", 7).size() + 1; i <= 105; i++) {
			api("apiv1_playback/commentSend", "atk", atk, "live_id", "7", "content", "往期评论" + i);
		}
		login(phone);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HistoryVideoActivity.class).putExtra("id", 7);
		HistoryVideoActivity playback = Robolectric.buildActivity(HistoryVideoActivity.class, open).setup().get();
		ListView list = playback.findViewById(R.id.list_introduce);
		idleUntil(() -> commentRows(list) == 100);
		scrollToEnd(list);
		idleUntil(() -> commentRows(list) == 105);
		scrollToEnd(list); // the page after the oldest comes back empty
		letRequestsInFlightAnswer();
		scrollToEnd(list);
		letRequestsInFlightAnswer();
		assertEquals(105, commentRows(list));
		((EditText) playback.findViewById(R.id.et_write_comment)).setText("最新的往期评论");
		click(playback.findViewById(R.id.tv_send_comment));
		idleUntil(() -> texts(list).contains("最新的往期评论"));
		// Sending reloads from the newest, so the list holds the first 100 again with the new
		// comment among them.
		assertEquals(100, commentRows(list));
	}

	@Test
	public void aPlaybackCommentAnsweredAfterTheUserLeftEndsQuietly() throws Exception {
		login(register()[0]);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HistoryVideoActivity.class).putExtra("id", 6);
		ActivityController<HistoryVideoActivity> playback = Robolectric.buildActivity(HistoryVideoActivity.class, open)
				.setup();
		idleUntil(() -> texts(playback.get().findViewById(R.id.list_introduce)).contains("评论"));
		// The comment is stored although the screen was destroyed before its answer came; the test
		// passes only if that late answer is handled without throwing.
		sendThenLeave(playback, API.sendOldCommnet(), "离开前的回放评论");
		assertEquals("离开前的回放评论", server().store().comments("playback", 6).get(0).content());
	}

	@Test
	public void anInterviewCommentAnsweredAfterTheUserLeftEndsQuietly() throws Exception {
		login(register()[0]);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), InterviewDetailActivity.class).putExtra("id", 3);
		ActivityController<InterviewDetailActivity> interview = Robolectric
				.buildActivity(InterviewDetailActivity.class, open).setup();
		idleUntil(() -> texts(interview.get().findViewById(R.id.list_play_detail_comment)).contains("评论"));
		sendThenLeave(interview, API.interviewSendCommnet(), "离开前的访谈评论");
		assertEquals("离开前的访谈评论", server().store().comments("interview", 3).get(0).content());
	}

	@Test
	public void theInterviewOffersToLogInAgainAfterTheUserLogsOut() {
		login(register()[0]);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), InterviewDetailActivity.class).putExtra("id", 3);
		InterviewDetailActivity interview = Robolectric.buildActivity(InterviewDetailActivity.class, open).setup().get();
		assertEquals(View.GONE, interview.findViewById(R.id.ll_login).getVisibility());
		AccountController.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
		// The open interview sees the logout without being reopened: the login notes come back.
		assertEquals(View.VISIBLE, interview.findViewById(R.id.ll_login).getVisibility());
	}

	@Test
	public void anInterviewWaitsForATapAfterWifiDroppedToMobileData() throws Exception {
		wifi(true);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), InterviewDetailActivity.class).putExtra("id", 2);
		InterviewDetailActivity interview = Robolectric.buildActivity(InterviewDetailActivity.class, open).setup().get();
		idleUntil(() -> "腹膜透析二十年".equals(text(interview, R.id.tv_title)));
		wifi(false); // the Wi-Fi radio stays on, unconnected; mobile data carries on
		login(register()[0]);
		letRequestsInFlightAnswer();
		// Logging in after the drop to mobile data must not start the interview by itself, so no
		// player is built.
		assertTrue(players.isEmpty());
	}

	@Test
	public void aNetworkChangeLeavesAnInterviewPlayingWhereItWas() throws Exception {
		login(register()[0]);
		wifi(true);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), InterviewDetailActivity.class).putExtra("id", 1);
		Robolectric.buildActivity(InterviewDetailActivity.class, open).setup();
		keepsPlaying("video/interview_1.mp4");
	}

	@Test
	public void aNetworkChangeLeavesAPlaybackPlayingWhereItWas() throws Exception {
		login(register()[0]);
		letRequestsInFlightAnswer();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HistoryVideoActivity.class).putExtra("id", 4);
		Robolectric.buildActivity(HistoryVideoActivity.class, open).setup();
		keepsPlaying("video/playback_4.mp4");
	}

	@Test
	public void aLiveReopenedOnANetworkChangeReleasesItsOldPlayerAndTicksOnce() throws Exception {
		login(register()[0]);
		wifi(true);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayDetailActivity.class).putExtra("id", 13)
				.putExtra("play_type", 3);
		letRequestsInFlightAnswer();
		ActivityController<PlayDetailActivity> live = Robolectric.buildActivity(PlayDetailActivity.class, open).setup();
		idleUntil(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.PREPARED);
		// Players 2 and 3 must appear, prepared, in turn; built copies n because the lambda needs
		// an effectively final value.
		for (int n = 2; n <= 3; n++) { // each announcement of the network reopens the live's video
			int built = n;
			wifi(true);
			idleUntil(() -> players.size() == built
					&& shadowOf(players.get(built - 1)).getState() == ShadowMediaPlayer.State.PREPARED);
		}
		// Each reopening releases the player before it, so both earlier ones end in state END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		// playing in full screen, the bars hide after seven ticks of a second each, not sooner
		click(live.get().findViewById(R.id.btn_play));
		click(live.get().findViewById(R.id.btn_fullScreen));
		// Four seconds of real time, then an idle to run what is due: fewer than seven ticks, so
		// the bars must still show.
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idle();
		View bars = ReflectionHelpers.getField(live.get().findViewById(R.id.videoView), "backLayout");
		assertEquals(View.VISIBLE, bars.getVisibility());
		live.pause().stop().destroy();
	}

	// ---- helpers

	/** The user pulls the layout down: it shows its spinner and calls its listener. */
	private static void pull(SwipeRefreshLayout layout) {
		// Sets the spinner as a real pull would, then calls the private listener read with
		// ReflectionHelpers, since SwipeRefreshLayout has no getter for it.
		layout.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
	}

	/** Measures and lays the list out in a window a few rows tall, as a frame on screen does. */
	private static void layOut(ListView list) {
		// 480 by 300 pixels, a frame a few rows tall, so the list holds more rows than fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 300);
	}

	/** Sends a comment, and the user leaves the screen before its answer comes. */
	private void sendThenLeave(ActivityController<?> screen, String sendApi, String words) throws Exception {
		// Holds the send request until the screen has been paused, stopped and destroyed, then
		// lets it answer, and letRequestsInFlightAnswer delivers that late answer.
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		holdRequests(uri -> sendApi.endsWith(uri), held, release);
		((EditText) screen.get().findViewById(R.id.et_write_comment)).setText(words);
		click(screen.get().findViewById(R.id.tv_send_comment));
		assertTrue(held.await(5, TimeUnit.SECONDS));
		screen.pause().stop().destroy();
		release.countDown();
		letRequestsInFlightAnswer();
	}

	/** A video plays for five seconds; the network is announced again, and it plays on from there. */
	private void keepsPlaying(String path) throws Exception {
		idleUntil(() -> playing(path));
		// idleFor advances the main looper's clock five seconds, which the shadow player counts as
		// playing time, so its position reaches 5000 ms; after the new broadcast it must still be
		// playing from there, not from 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		wifi(true);
		letRequestsInFlightAnswer();
		assertTrue(playing(path));
		assertTrue(player(path).getCurrentPosition() >= 5000);
	}

	/** Waits for the toast, then forgets it so that the next wait sees a new one. */
	private static void toasted(String text) {
		// ShadowToast.reset clears the shown toasts, so a second toasted call with the same text
		// waits for a new toast instead of matching the old one.
		idleUntil(() -> text.equals(toast()));
		ShadowToast.reset();
	}

	/** Idles the main looper for a while, as long as the app's answers take to come. */
	private static void settle() throws InterruptedException {
		// 100 rounds of idling and a 20 ms sleep, about two seconds, so answers arriving on other
		// threads get posted and then run.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The comment rows a list shows. */
	private static int commentRows(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only rows holding a tv_content view are counted; rows without one are left out.
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content) != null) {
				n++;
			}
		}
		return n;
	}

	private static InterviewDetailActivity openHotInterview(MainActivity main) {
		ListView courses = main.findViewById(R.id.list_course);
		// The hot interview is tapped on its ll_integral view in the home tab's course list.
		tap(courses, "营养师谈透析饮食", R.id.ll_integral);
		return follow(main, InterviewDetailActivity.class);
	}

	/** Whether the user's like or favourite (type 5) of a playback is kept. */
	private static boolean marked(List<Store.Mark> marks, int uid, int id) {
		// User, type and id must all match, so another user's mark on the same playback does not
		// count.
		return marks.stream().anyMatch(m -> m.uid() == uid && m.type() == 5 && m.id() == id);
	}

	/** The course tab's expert-live sub-tab, then the row of a live or playback. */
	private static <T extends Activity> T openFromExpertList(MainActivity main, String title, Class<T> type) {
		click(main.findViewById(R.id.tv_expert_play));
		tap(main.findViewById(R.id.list_play), title, R.id.ll_play);
		return follow(main, type);
	}

	private boolean playing(String path) {
		// null means the app has built no player for that media yet.
		return player(path) != null && player(path).isPlaying();
	}

	/** The player given the stand-in's media at path, or null. */
	private MediaPlayer player(String path) {
		DataSource media = DataSource.toDataSource(server().baseUrl() + path);
		// DataSource equality compares the full URL, so only a player given exactly baseUrl plus
		// path matches; the first one built wins.
		return players.stream().filter(p -> media.equals(shadowOf(p).getDataSource())).findFirst().orElse(null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean watched(String phone, String kind, int id) {
		// Kind and id must both match, so playback 5 and interview 5 are kept apart.
		for (Store.Watch w : server().store().watchRecords(server().store().user(phone).uid)) {
			if (w.kind().equals(kind) && w.id() == id) {
				return true;
			}
		}
		return false;
	}

	private static boolean said(List<MessageInfo> heard) {
		for (MessageInfo m : heard) {
			// Only a msg event carrying the question counts, so other events with the same text do
			// not.
			if (m.data.contains("请问透析间期体重增长多少合适？") && "msg".equals(m.event)) {
				return true;
			}
		}
		return false;
	}

	/** A caller's engine for a live's stream, with the page listener set, once recordinfo answered. */
	private static PlayerEngine engine(String streamid, List<String> pages) {
		PlayerEngine engine = new PlayerEngine();
		// init takes the stream id, its token from the store and the application; the page
		// listener is set before getVideoInfo is called.
		engine.init(streamid, streamToken(streamid), RuntimeEnvironment.getApplication());
		engine.setOnDocChangeListener(pages::add);
		AtomicReference<String> result = new AtomicReference<>();
		engine.getVideoInfo(new InitEngineCallback() {
			public void onInitSuccess(PlayerEngine e) {
				result.set("ok");
			}

			public void onInitFail(String reason) {
				result.set("fail " + reason);
			}
		});
		idleUntil(() -> result.get() != null);
		// A failure shows in the assert message as fail plus the platform's reason.
		assertEquals("ok", result.get());
		return engine;
	}

	/** Types a comment under a live or playback and sends it; it shows in the list. */
	private static void comment(Activity a, String content) {
		ListView comments = a.findViewById(R.id.list_introduce);
		// Waits for the comment heading before typing, so the list has loaded.
		idleUntil(() -> texts(comments).contains("评论"));
		((EditText) a.findViewById(R.id.et_write_comment)).setText(content);
		click(a.findViewById(R.id.tv_send_comment));
		toasted("评论成功");
		idleUntil(() -> texts(comments).contains(content));
	}

	private static void media(String path) {
		// 600000 ms of media, ten minutes, with no preparation delay, so prepare completes at
		// once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server().baseUrl() + path),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** The drawable shown by the first iv_register under v. */
	private static int icon(View v) {
		ImageView image = v.findViewById(R.id.iv_register);
		// getCreatedFromResId gives the drawable's resource id, which the tests compare with
		// R.drawable.ic_registered_name.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** A row of the list, rendered by its adapter (listeners and tags set), whose texts contain text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows the adapter hands back already attached to a ListView are skipped; only
			// detached rows built by getView with a null convertView are returned.
			if (!(row.getParent() instanceof ListView) && texts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** The user taps a view of the row showing text, once the list shows it. */
	private static void tap(ListView list, String text, int id) {
		// Waits until the row exists, then renders it again to click, since rendered rows are not
		// kept.
		idleUntil(() -> row(list, text) != null);
		click(row(list, text).findViewById(id));
	}

	/** Whether the row showing text has the booked icon. */
	private static boolean booked(ListView list, String text) {
		View row = row(list, text);
		// False while no row shows the text yet, so idleUntil can poll it.
		return row != null && icon(row) == R.drawable.ic_registered_name;
	}

	/** The list on the pager's current page, once it shows text. */
	private static ListView listShowing(ViewPager pager, String text) {
		AtomicReference<ListView> found = new AtomicReference<>();
		// The search runs inside the wait because pager pages and their lists appear only after
		// their answers.
		idleUntil(() -> {
			found.set(find(pager, text));
			return found.get() != null;
		});
		return found.get();
	}

	private static ListView find(View v, String text) {
		// A list without an adapter is passed over; a matching list is returned before its
		// children are searched.
		if (v instanceof ListView && ((ListView) v).getAdapter() != null && texts(v).contains(text)) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((ViewGroup) v).getChildAt(i), text);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** The user scrolls a list to its end and lets go. */
	private static void scrollToEnd(ListView list) {
		// Lays out at 480 by 800, selects the last row before any footer (17 rows with 1 footer
		// selects row 15), lays out again so the selection takes effect, then fires the idle
		// scroll state.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String token(String phone) throws Exception {
		// Logs in through the login API with the test password hashed by SecurityUtils.md5 and
		// reads data.token from the reply.
		return JSON.parseObject(api("Apiv1_Login", "phone", phone, "ptxt", SecurityUtils.md5("123456"), "did", "test"))
				.getJSONObject("data").getString("token");
	}

	private static String streamToken(String streamid) {
		for (JSONObject l : server().store().lives()) {
			if (l.getString("webinar_id").equals(streamid)) {
				// vall_token is the token the store keeps for the live whose webinar_id matches;
				// an unknown stream id fails the test.
				return l.getString("vall_token");
			}
		}
		throw new AssertionError(streamid);
	}

	/** The device's part: Wi-Fi connected, or only mobile data, announced by the sticky broadcast. */
	private static void wifi(boolean on) {
		// setWifi sets the device state; the sticky CONNECTIVITY_ACTION broadcast tells registered
		// receivers, and idling runs them before the test goes on.
		setWifi(on);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text the views show; a list's rows rendered by its adapter, separated by '|'. */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A list is read through its adapter rather than its child views, so rows off screen are
		// included, each followed by '|'.
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				sb.append(texts(list.getAdapter().getView(i, null, list))).append('|');
			}
		} else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			// Each visible text is followed by a space, even an empty one; INVISIBLE and GONE
			// TextViews and groups add nothing.
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
