/*
 * Drives the discussions feature through real activities and fragments under Robolectric: browsing
 * and paging the post list, reading a post with its images and comments, commenting, searching as
 * text is typed, and writing a post with camera and album photos. Each test taps, drags and types
 * into views, then checks both what the screens show and what the server's store holds through
 * server(). Answers from the server come after the triggering action, so most checks first wait
 * with idleUntil or letRequestsInFlightAnswer. The helpers at the end read list adapters, simulate
 * touch gestures, hand activity results back to their callers, and create device photos and posts
 * outside the UI.
 */
package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sysavex.doctor.controller.DiscussionsController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Comment;
import com.sysavex.doctor.model.PostList;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.doctor.ui.account.RegisterActivity;
import com.sysavex.doctor.ui.discussions.DiscussionsFragment;
import com.sysavex.doctor.ui.discussions.PostDetailActivity;
import com.sysavex.doctor.ui.discussions.PostImageDetailActivity;
import com.sysavex.doctor.ui.discussions.PostSearchActivity;
import com.sysavex.doctor.ui.discussions.PostedActivity;
import com.sysavex.doctor.ui.discussions.camera.album.AlbumActivity;
import com.sysavex.doctor.ui.discussions.camera.camera.CameraActivity;
import com.sysavex.doctor.utils.FileUpLoadUtil;
import com.sysavex.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** J24-J28: the discussions tab, a post and its comments, search, and writing a post with photos. */
public class DiscussionJobsTest extends AppTest {


	@Test
	public void j24BrowsePostsLoggedOutThenPagedWithLoadMoreAndRefresh() throws Exception {
		MainActivity main = startApp();
		View tab = discussions(main);
		// list_interview holds the posts; while logged out only the room_scroll placeholder is
		// visible.
		ListView list = tab.findViewById(R.id.list_interview);
		// Logged out: only the placeholder; writing a post asks to log in first.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.room_scroll).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.fab).getVisibility());
		// Tapping write-post while logged out shows a log-in dialog instead of opening the editor.
		click(tab.findViewById(R.id.btn_write_post));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("登录后才能发帖", text(dialog, R.id.tv_content));
		assertEquals("登录", text(dialog, R.id.tv_register));
		click(dialog.findViewById(R.id.tv_register));
		// Only the start of RegisterActivity is checked; the log in itself is done directly by
		// login below.
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		String[] user = register();
		// Posts are added until the store holds at least twelve, more than one page of ten, so a
		// second page exists; posts already in the store count toward the twelve.
		while (server().store().posts().size() < 12) {
			api("apiv1_posts/postssend", "atk", user[1], "title", "J24 帖子", "descriptions", "分页");
		}
		login(user[0]);
		// Logged in from the dialog: the list loads and the post editor opens.
		assertEquals(PostedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		idleUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.room_scroll).getVisibility());
		// ids(10) is the ten newest store ids, newest first, which is the first page's order.
		assertEquals(ids(10), shown(list));

		// Scrolling to the end loads the next page.
		for (int i = 0; i < 15 && shown(list).size() <= 10; i++) {
			drag(list, -1);
		}
		idleUntil(() -> shown(list).size() > 10);
		assertEquals(ids(20), shown(list));

		// Someone posts; back at the top, pulling the list down shows it first.
		String[] other = register();
		api("apiv1_posts/postssend", "atk", other[1], "title", "J24 新帖", "descriptions", "刷新");
		// Dragged back to the top first, because SwipeRefreshLayout only starts a pull when its
		// child cannot scroll further up.
		for (int i = 0; i < 15 && list.getFirstVisiblePosition() > 0; i++) {
			drag(list, 1);
		}
		// The list's parent is the refresh layout whose spinner child spinnerSettles looks for.
		ViewGroup refresh = (ViewGroup) list.getParent();
		drag(refresh, 1);
		spinnerSettles(refresh);
		// After the refresh the list drops back to one page of ten, so a refresh replaces the rows
		// rather than appending to them.
		idleUntil(() -> shown(list).size() == 10);
		assertEquals(ids(10), shown(list));
		assertEquals("J24 新帖", text(list.getChildAt(0), R.id.tv_title));
		assertEquals(name(other[0]), text(list.getChildAt(0), R.id.tv_name));
	}

	@Test
	public void j25ReadAPostWithItsImagesAndComments() throws Exception {
		String[] author = register();
		// Created just before opening, so it is the newest post, which is the one openPost taps.
		int id = post(author[1], "J25 内瘘护理", "两张图片的帖子", 2);
		api("apiv1_posts/commentSend", "atk", author[1], "posts_id", "" + id, "content", "先说两句");
		String[] reader = register();
		// Read by a second user, so the author and the reader differ.
		PostDetailActivity detail = openPost(reader[0], "J25 内瘘护理");

		assertEquals("帖子详情", detail.getTitleView().getText().toString());
		assertEquals("J25 内瘘护理", text(post(detail), R.id.tv_title));
		assertEquals("两张图片的帖子", text(post(detail), R.id.tv_content));
		assertTrue(text(post(detail), R.id.tv_time).startsWith(name(author[0]) + "发表于"));
		// img_contain gets one child per uploaded image: two here.
		assertEquals(2, ((LinearLayout) post(detail).findViewById(R.id.img_contain)).getChildCount());
		assertEquals("全部回复(1)", text(post(detail), R.id.tv_replay_num));
		// The header can show the count before the comment rows arrive, so the rows are waited for
		// separately.
		idleUntil(() -> comments(detail).size() == 1);
		assertEquals(List.of("先说两句"), comments(detail));
	}

	@Test
	public void j26CommentOnAPostAndTheCommentAppears() throws Exception {
		String[] author = register();
		int id = post(author[1], "J26 透析充分性", "欢迎评论", 0);
		String[] reader = register();
		PostDetailActivity detail = openPost(reader[0], "J26 透析充分性");
		// Outstanding answers are let in so the header reads the loaded post, not a half-filled
		// one.
		letRequestsInFlightAnswer();
		assertEquals("全部回复(0)", text(post(detail), R.id.tv_replay_num));

		// The harmless mistake: sending an empty comment.
		click(detail.findViewById(R.id.tv_send_comment));
		// An empty comment is stopped with a toast and nothing reaches the store.
		assertEquals("请输入内容", toast());
		assertTrue(server().store().comments("post", id).isEmpty());

		((EditText) detail.findViewById(R.id.et_write_comment)).setText("每周三次，每次四小时");
		click(detail.findViewById(R.id.tv_send_comment));
		idleUntil(() -> comments(detail).size() == 1);
		assertEquals("评论成功", toast());
		// A successful send clears the input box.
		assertEquals("", text(detail, R.id.et_write_comment));
		assertEquals("全部回复(1)", text(post(detail), R.id.tv_replay_num));
		assertEquals(List.of("每周三次，每次四小时"), comments(detail));
		List<Store.Comment> stored = server().store().comments("post", id);
		assertEquals(1, stored.size());
		assertEquals("每周三次，每次四小时", stored.get(0).content());
		// The comment belongs to the reader who sent it, not to the post's author.
		assertEquals(server().store().user(reader[0]).uid, stored.get(0).uid());
	}

	@Test
	public void j27SearchPostsAsTheUserTypes() throws Exception {
		String[] user = register();
		MainActivity main = startApp();
		login(user[0]);
		View tab = discussions(main);
		click(tab.findViewById(R.id.btn_search));
		PostSearchActivity search = follow(main, PostSearchActivity.class);
		ListView list = search.findViewById(R.id.list_post);
		EditText box = search.findViewById(R.id.et_search);

		// Typed fast: the answer for "低" may come after the request for "低血" went out.
		box.append("低");
		box.append("血");
		idleUntil(() -> list.getVisibility() == View.VISIBLE);
		// Lets the earlier answer arrive too; the list must still hold only the matches for the
		// full text.
		letRequestsInFlightAnswer();
		List<Integer> expected = new ArrayList<>();
		for (Store.Post p : server().store().posts()) {
			if (p.title.contains("低血")) {
				// Inserting at index 0 reverses the store's order, giving newest first as the list
				// shows.
				expected.add(0, p.id);
			}
		}
		assertEquals(expected, shown(list));
		// The hint panel is hidden while results show.
		assertEquals(View.GONE, search.findViewById(R.id.item_ll_play).getVisibility());

		// A word no post has: the no-result panel; an empty box: the hint again.
		box.setText("没有这样的帖子");
		idleUntil(() -> search.findViewById(R.id.ll_no_result).getVisibility() == View.VISIBLE);
		// Emptying the box is checked without waiting, so the hint returns at once and no answer
		// is needed.
		box.setText("");
		assertEquals(View.VISIBLE, search.findViewById(R.id.item_ll_play).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		box.setText("低血");
		idleUntil(() -> list.getVisibility() == View.VISIBLE);
		list.performItemClick(list.getChildAt(0), 0, 0);
		PostDetailActivity detail = follow(search, PostDetailActivity.class);
		// The tapped row's post id travels to the detail screen as the "id" extra.
		assertEquals((int) expected.get(0), detail.getIntent().getIntExtra("id", 0));
		idleUntil(() -> text(post(detail), R.id.tv_title).contains("低血"));
	}

	@Test
	public void aPulledPostShowsNoCommentsUntilTheirAnswerComes() throws Exception {
		String[] author = register();
		int id = post(author[1], "J25 刷新评论", "有一条评论", 0);
		api("apiv1_posts/commentSend", "atk", author[1], "posts_id", "" + id, "content", "第一条");
		PostDetailActivity detail = openPost(register()[0], "J25 刷新评论");
		idleUntil(() -> comments(detail).size() == 1);
		// While the comment list is pulled to refresh, no comment rows are expected on screen.
		assertEquals(0, InformationJobsTest.rowsShownWhileRefreshing(detail.findViewById(R.id.list_post),
				API.postCommentList()));
		// Once the refresh answer arrives the single comment is shown again.
		idleUntil(() -> comments(detail).size() == 1);
	}

	@Test
	public void anAnswerForAnEarlierTextComingLastIsDropped() throws Exception {
		MainActivity main = startApp();
		click(discussions(main).findViewById(R.id.btn_search));
		PostSearchActivity search = follow(main, PostSearchActivity.class);
		ListView list = search.findViewById(R.id.list_post);
		EditText box = search.findViewById(R.id.et_search);
		// the answer for "透" is held until the one for "透析" is shown
		CountDownLatch sent = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		AtomicInteger searches = new AtomicInteger();
		// The && short-circuits so only post-list requests are counted; the count equals 1 only
		// for the first, so only that request is held until answer opens, and sent opens when it
		// goes out.
		holdRequests(uri -> API.postList().endsWith(uri) && searches.incrementAndGet() == 1, sent, answer);
		box.append("透");
		// Waiting for sent guarantees the request for the single character has left before the
		// second character is typed.
		assertTrue(sent.await(5, TimeUnit.SECONDS));
		box.append("析");
		idleUntil(() -> list.getVisibility() == View.VISIBLE);
		List<Integer> expected = new ArrayList<>();
		for (Store.Post p : server().store().posts()) {
			if (p.title.contains("透析")) {
				expected.add(0, p.id);
			}
		}
		// The full text's results show while the earlier request is still held.
		assertEquals(expected, shown(list));
		// Releases the held answer, which now arrives after the newer one.
		answer.countDown();
		letRequestsInFlightAnswer();
		// Unchanged: the late answer for the shorter text did not replace the newer results.
		assertEquals(expected, shown(list));
	}

	@Test
	public void afterTheMainScreenIsRecreatedALoginLoadsThePostsOnce() throws Exception {
		String[] user = register();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The tab is opened before recreate so the recreated activity restores the discussions
		// fragment.
		discussions(main.get());
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// the post-list requests counted, none held
		AtomicInteger lists = new AtomicInteger();
		// A count from incrementAndGet is never below zero, so no request is held; each post-list
		// request is only counted. Latches of zero are already open.
		holdRequests(uri -> API.postList().endsWith(uri) && lists.incrementAndGet() < 0, new CountDownLatch(0),
				new CountDownLatch(0));
		login(user[0]);
		letRequestsInFlightAnswer();
		// Exactly one list request after login, though the activity was recreated.
		assertEquals(1, lists.get());
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void j28WriteAPostWithPhotosFromTheCameraAndTheAlbum() throws Exception {
		// minBytes 0 leaves the JPEG unpadded.
		String albumPhoto = devicePhoto("album_j28.jpg", 0);
		String[] user = register();
		MainActivity main = startApp();
		login(user[0]);
		View tab = discussions(main);
		ListView list = tab.findViewById(R.id.list_interview);
		idleUntil(() -> list.getVisibility() == View.VISIBLE);
		click(tab.findViewById(R.id.fab));
		PostedActivity posted = follow(main, PostedActivity.class);
		((EditText) posted.findViewById(R.id.ed_title)).setText("J28 穿刺点渗血");
		((EditText) posted.findViewById(R.id.ed_description)).setText("附三张照片，删掉一张");

		// Two shots with the camera, then one photo from the album.
		CameraActivity camera = addPhotos(posted);
		// Each shutter press followed by next picture keeps one shot; two rounds make the count 2.
		click(camera.findViewById(R.id.btn_showcamera));
		click(camera.findViewById(R.id.btn_next_pic));
		click(camera.findViewById(R.id.btn_showcamera));
		click(camera.findViewById(R.id.btn_next_pic));
		assertEquals("完成(2)", text(camera, R.id.tv_finish));
		click(camera.findViewById(R.id.btn_album));
		AlbumActivity album = follow(camera, AlbumActivity.class);
		GridView photos = album.findViewById(R.id.id_gridView);
		// The album's row for the photo is looked up by path rather than assuming an order.
		int row = photos(album).indexOf(albumPhoto);
		photos.performItemClick(photos.getChildAt(row), row, row);
		assertEquals("完成(1/8)", text(album, R.id.tv_finish));
		click(album.findViewById(R.id.tv_finish));
		// The album's result goes to the camera screen, which then finishes with its own result
		// for the editor.
		returnResult(camera, album);
		assertTrue(camera.isFinishing());
		returnResult(posted, camera);
		GridView grid = posted.findViewById(R.id.gv_post_image);
		// Four cells: two camera shots plus one album photo, plus the add cell.
		assertEquals(4, grid.getAdapter().getCount());

		// The second thumbnail opened and deleted.
		click(grid.getChildAt(1));
		PostImageDetailActivity image = follow(posted, PostImageDetailActivity.class);
		// The title is position over count: the second of three photos.
		assertEquals("2/3", image.getTitleView().getText().toString());
		click(image.findViewById(R.id.tv_save));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除吗？", text(confirm, R.id.tv_message));
		click(confirm.findViewById(R.id.btn_makeSure));
		// After deleting, two photos remain and the viewer shows the first of them.
		assertEquals("1/2", image.getTitleView().getText().toString());
		image.onBackPressed();
		returnResult(posted, image);
		// Three cells: two photos plus the add cell.
		assertEquals(3, grid.getAdapter().getCount());

		click(posted.findViewById(R.id.tv_send));
		idleUntil(posted::isFinishing);
		assertEquals("发表成功", toast());
		// The newest post is the last one in the store's list.
		Store.Post stored = server().store().posts().get(server().store().posts().size() - 1);
		assertEquals(server().store().user(user[0]).uid, stored.uid);
		assertEquals("J28 穿刺点渗血", stored.title);
		assertEquals("附三张照片，删掉一张", stored.descriptions);
		// Two images, matching the photos left after the deletion.
		assertEquals(2, stored.images.size());

		returnResult(main, posted);
		// Waits until the refreshed list starts with the new post.
		idleUntil(() -> shown(list).size() > 0 && shown(list).get(0) == stored.id);
		assertEquals("J28 穿刺点渗血", text(list.getChildAt(0), R.id.tv_title));
		// iv is visible on a row whose post has images.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		PostDetailActivity detail = follow(main, PostDetailActivity.class);
		idleUntil(() -> ((LinearLayout) post(detail).findViewById(R.id.img_contain)).getChildCount() == 2);
		assertEquals("J28 穿刺点渗血", text(post(detail), R.id.tv_title));
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void j28MistakesGiveTheCodesOwnMessages() throws Exception {
		// Arrays.copyOf pads with zero bytes up to exactly 2097152 bytes, the 2 MB limit itself.
		String big = devicePhoto("big_j28.jpg", 2 * 1024 * 1024);
		String[] user = register();
		MainActivity main = startApp();
		login(user[0]);
		View tab = discussions(main);
		idleUntil(() -> tab.findViewById(R.id.list_interview).getVisibility() == View.VISIBLE);
		click(tab.findViewById(R.id.fab));
		PostedActivity posted = follow(main, PostedActivity.class);
		EditText title = posted.findViewById(R.id.ed_title);
		((EditText) posted.findViewById(R.id.ed_description)).setText("说明");
		int before = server().store().posts().size();

		// No title yet: the first check is the title.
		click(posted.findViewById(R.id.tv_send));
		assertEquals("请输入标题!", toast());
		// The phrase has 12 characters, repeated 4 times gives 48, over the limit of 40.
		title.setText("透析患者居家护理经验分享".repeat(4)); // 48 characters
		click(posted.findViewById(R.id.tv_send));
		assertEquals("标题限制为40字以内", toast());

		// A photo of 2 MB or more is named by its place before anything is sent.
		CameraActivity camera = addPhotos(posted);
		click(camera.findViewById(R.id.btn_album));
		AlbumActivity album = follow(camera, AlbumActivity.class);
		GridView photos = album.findViewById(R.id.id_gridView);
		int row = photos(album).indexOf(big);
		photos.performItemClick(photos.getChildAt(row), row, row);
		click(album.findViewById(R.id.tv_finish));
		returnResult(camera, album);
		returnResult(posted, camera);
		title.setText("J28 大图");
		click(posted.findViewById(R.id.tv_send));
		// The message names the photo by its 1-based place in the editor, here the first.
		assertEquals("第1张图片大于2M，请删除后重新上传", toast());
		// Nothing is posted when the size check fails.
		assertEquals(before, server().store().posts().size());

		// More than ten photos: with one held, the camera stops at the tenth in all.
		camera = addPhotos(posted);
		// With one photo already held the camera may take 10 - 1 = 9 more.
		assertEquals(9, camera.getIntent().getIntExtra(CameraActivity.MAX_TAKEPHOTO, 0));
		for (int i = 0; i < 9; i++) {
			click(camera.findViewById(R.id.btn_showcamera));
			click(camera.findViewById(R.id.btn_next_pic));
		}
		// A tenth shutter press would make eleven in all, so the limit dialog shows instead.
		click(camera.findViewById(R.id.btn_showcamera));
		Dialog limit = ShadowDialog.getLatestDialog();
		assertTrue(limit.isShowing());
		assertEquals("最多上传十张图片", text(limit, R.id.tv_message));
		click(limit.findViewById(R.id.btn_makeSure));
		click(camera.findViewById(R.id.tv_finish));
		returnResult(posted, camera);
		// Ten held: no add cell any more.
		assertEquals(10, ((GridView) posted.findViewById(R.id.gv_post_image)).getAdapter().getCount());
	}

	@Test
	public void aPostWithoutImagesEndsItsUploadTask() {
		List<String> seen = new ArrayList<>();
		// An empty image list; all callbacks are checked right after the call without idling the
		// looper.
		DiscussionsController.getInstance().uploadPostImage("1", new ArrayList<>(), new TaskListener<String>() {
			public void onTaskStart() {
				seen.add("start");
			}

			public void onTaskSuccess(String msg) {
				seen.add(msg);
			}

			public void onTaskFaild(int code, String msg) {
				seen.add("failed:" + msg);
			}

			public void onTaskFinish() {
				seen.add("finish");
			}
		});
		// Start, success with the post message, then finish, in that order.
		assertEquals(List.of("start", "发表成功", "finish"), seen);
	}

	@Test
	public void commentingNeedsLoginAndAFailedUploadKeepsTheEditorOpen() throws Exception {
		String[] author = register();
		int id = post(author[1], "J26 未登录不能评论", "登录后再说", 0);
		// Logged out, a post is still found through search; sending a comment asks to log in.
		MainActivity main = startApp();
		// Search works while logged out.
		click(discussions(main).findViewById(R.id.btn_search));
		PostSearchActivity search = follow(main, PostSearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("未登录不能评论");
		ListView found = search.findViewById(R.id.list_post);
		idleUntil(() -> found.getVisibility() == View.VISIBLE);
		found.performItemClick(found.getChildAt(0), 0, 0);
		PostDetailActivity detail = follow(search, PostDetailActivity.class);
		idleUntil(() -> text(post(detail), R.id.tv_title).equals("J26 未登录不能评论"));
		((EditText) detail.findViewById(R.id.et_write_comment)).setText("路过");
		click(detail.findViewById(R.id.tv_send_comment));
		// A logged-out comment is refused with a toast and nothing is stored.
		assertEquals("请登录", toast());
		assertTrue(server().store().comments("post", id).isEmpty());

		// Robolectric's own camera writes empty shots: the stand-in refuses the file, the editor
		// says how many failed and stays open.
		login(register()[0]);
		View tab = discussions(main);
		idleUntil(() -> tab.findViewById(R.id.list_interview).getVisibility() == View.VISIBLE);
		click(tab.findViewById(R.id.fab));
		PostedActivity posted = follow(main, PostedActivity.class);
		((EditText) posted.findViewById(R.id.ed_title)).setText("J28 空白照片");
		((EditText) posted.findViewById(R.id.ed_description)).setText("上传会失败");
		// This test has no DeviceCamera shadow, so the camera's shots are empty files.
		CameraActivity camera = addPhotos(posted);
		click(camera.findViewById(R.id.btn_showcamera));
		click(camera.findViewById(R.id.tv_finish));
		returnResult(posted, camera);
		click(posted.findViewById(R.id.tv_send));
		// The toast counts the failed uploads, here one.
		idleUntil(() -> "有1张图片上传失败，请重试".equals(toast()));
		// On a failed upload the editor stays open for a retry.
		assertFalse(posted.isFinishing());
		// The post itself was stored before its images were sent, so it exists with no images.
		Store.Post sent = server().store().posts().get(server().store().posts().size() - 1);
		assertEquals("J28 空白照片", sent.title);
		assertTrue(sent.images.isEmpty());
	}

	// ---- screens

	/** The discussions tab's view, after a tap on its tab. */
	private static View discussions(MainActivity main) {
		// The tab button is tapped first so the fragment exists and its view is laid out.
		click(main.findViewById(R.id.rb_interview));
		// The fragment is found by type among the manager's fragments.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof DiscussionsFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no discussions tab");
	}

	/** From the app's start (logged in as phone), the newest post opened from the list. */
	private static PostDetailActivity openPost(String phone, String title) {
		MainActivity main = startApp();
		login(phone);
		ListView list = discussions(main).findViewById(R.id.list_interview);
		// Waits for at least one row, since the tap below needs a laid-out first child.
		idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		// The first row is the newest post; the title check below fails if another post is newer.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PostDetailActivity detail = follow(main, PostDetailActivity.class);
		idleUntil(() -> text(post(detail), R.id.tv_title).equals(title));
		return detail;
	}

	/** The editor's add cell, which opens the camera. */
	private static CameraActivity addPhotos(PostedActivity posted) {
		GridView grid = posted.findViewById(R.id.gv_post_image);
		// The add cell is the adapter's last item; getChildAt with that index finds it only while
		// the grid shows from its first cell with every cell laid out.
		click(grid.getChildAt(grid.getAdapter().getCount() - 1));
		return follow(posted, CameraActivity.class);
	}

	/** The finished activity's result delivered to the one that started it, as the system does. */
	private static void returnResult(Activity caller, Activity finished) {
		// Precondition: the finished activity has called finish, so its result code and data are
		// set.
		assertTrue(finished.isFinishing());
		// The finished activity's intent is used to match the start request, so the caller's
		// onActivityResult gets the right request.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// Runs whatever the result handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> photos(AlbumActivity album) {
		GridView grid = album.findViewById(R.id.id_gridView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The album adapter's items are file paths, the same form devicePhoto returns.
			out.add((String) grid.getAdapter().getItem(i));
		}
		return out;
	}

	/** The post above its comments (the comment list's header). */
	private static View post(PostDetailActivity detail) {
		ListView list = detail.findViewById(R.id.list_post);
		// getView with no recycled view builds a fresh header from the adapter's current data each
		// call, so callers can poll it.
		return list.getAdapter().getView(0, null, list);
	}

	private static List<String> comments(PostDetailActivity detail) {
		ListView list = detail.findViewById(R.id.list_post);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only Comment items are kept, skipping the header at position 0.
			if (item instanceof Comment) {
				out.add(((Comment) item).content);
			}
		}
		return out;
	}

	private static List<Integer> shown(ListView list) {
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only PostList items count, so headers or footers in the adapter are skipped.
			if (item instanceof PostList) {
				out.add(((PostList) item).id);
			}
		}
		return out;
	}

	/** The ids of the newest n posts in the stand-in's store. */
	private static List<Integer> ids(int n) {
		List<Integer> out = new ArrayList<>();
		for (Store.Post p : server().store().posts()) {
			out.add(p.id);
		}
		// Reversed so the newest comes first, as the list shows.
		Collections.reverse(out);
		// Math.min keeps subList in range when the store holds fewer than n posts.
		return out.subList(0, Math.min(n, out.size()));
	}

	private static String text(Object in, int id) {
		// Activity, Dialog, otherwise a View; any other type fails the cast.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** A finger drag over the view's height: direction -1 up (scrolls on), 1 down. */
	private static void drag(View v, int direction) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// Starts 10 px inside the edge the finger moves away from.
		float from = direction < 0 ? v.getHeight() - 10 : 10;
		// For a height of 1000 and direction -1, step is -980 / 20 = -49, so twenty moves take the
		// finger from 990 to 10.
		float step = direction * (v.getHeight() - 20) / 20f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 20; i++) {
			// Twenty moves 10 ms apart, then the up at 250 ms, long enough to read as a drag
			// rather than a fling.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, from + 20 * step, 0));
		// Runs the scroll and any load it triggered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The frame that ends the refresh spinner's move into place: SwipeRefreshLayout tells its
	 * listener from the spinner view's onAnimationEnd, which Robolectric's animation runner skips.
	 */
	private static void spinnerSettles(ViewGroup refresh) throws Exception {
		// One second of frames lets the spinner's move run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < refresh.getChildCount(); i++) {
			View child = refresh.getChildAt(i);
			// Matched by simple class name rather than by type.
			if (child.getClass().getSimpleName().equals("CircleImageView")) {
				// onAnimationEnd is protected on View, so it is called by reflection.
				Method end = View.class.getDeclaredMethod("onAnimationEnd");
				end.setAccessible(true);
				end.invoke(child);
			}
		}
		// Runs what the refresh listener posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- the device's part and other clients

	/** The device's camera: a real (small) JPEG per shot, where Robolectric's gives 0 bytes. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@RealObject
		private Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback picture) {
			// The picture callback gets an orange JPEG at once; the shutter and raw callbacks are
			// not called.
			picture.onPictureTaken(jpeg(Color.ORANGE), real);
		}
	}

	/**
	 * A photo saved on the device: a row in MediaStore.Images (Robolectric's provider) and the JPEG
	 * file it points at, padded to at least minBytes; the file's path (DATA).
	 */
	private static String devicePhoto(String name, int minBytes) throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
		// The insert gives the row's Uri; its DATA column is then read for the file path.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			assertTrue(c.moveToFirst());
			File file = new File(c.getString(0));
			// The directories under the path may not exist yet.
			file.getParentFile().mkdirs();
			byte[] jpeg = jpeg(Color.BLUE);
			// A JPEG shorter than minBytes is padded with zero bytes at its end.
			Files.write(file.toPath(), jpeg.length >= minBytes ? jpeg : Arrays.copyOf(jpeg, minBytes));
			return file.getPath();
		}
	}

	private static byte[] jpeg(Color color) {
		// A 64 by 48 image filled with one color keeps each photo small.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			// An IOException writing to memory fails the test as an AssertionError.
			throw new AssertionError(e);
		}
		return out.toByteArray();
	}

	/** A post by the user with this token, with n JPEG images uploaded as the app does; its id. */
	private static int post(String token, String title, String text, int images) throws IOException {
		String sent = api("apiv1_posts/postssend", "atk", token, "title", title, "descriptions", text);
		// The new post's id is read from data.posts_id in the send answer.
		int id = JSON.parseObject(sent).getJSONObject("data").getIntValue("posts_id");
		for (int i = 0; i < images; i++) {
			File f = File.createTempFile("post", ".jpg");
			Files.write(f.toPath(), jpeg(Color.GREEN));
			// Each image goes through the app's own upload code, with the post id in the query.
			FileUpLoadUtil.uploadFile(f, server().baseUrl() + "apiv1_posts/upload?posts_id=" + id);
		}
		return id;
	}

	private static String name(String phone) {
		// The user's display name, as the list and the detail screen show it.
		return server().store().user(phone).name;
	}

}
