/*
 * Runs a keyword search over three sources at once and shows the results as one list split into
 * titled sections. The intent extra "type" picks the sources: 2, the default, searches online
 * courses, upcoming broadcasts and past broadcasts, and 1 searches articles, news and guides. Each
 * edit with non-empty text starts three requests, and each answer keeps at most three items in its
 * own list. Answers for text no longer in the box are dropped, and when the shared counter reaches
 * three, refreshData merges the lists into baseSearchList behind section headers. Tapping a row
 * opens a detail or "more" screen, and a login dialog stands in front of broadcast registration.
 */
package com.sysavex.doctor.ui.college;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.SystemBarTintManager;
import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.InformationController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.News;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.model.Play;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.ui.account.RegisterActivity;
import com.sysavex.doctor.ui.college.adapter.SearchAdapter2;
import com.sysavex.doctor.ui.college.collegenew.OnlineVideoPlayActivity;
import com.sysavex.doctor.ui.college.collegenew.PlayDetailActivity;
import com.sysavex.doctor.ui.consultation.ArticleGuideDetailActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on its own views and on the dialog buttons, edits of the search box, and login
 * state changes reported by AccountController.
 */
public class SearchActivity extends Activity implements View.OnClickListener, TextWatcher, AuthStateChangedListener {

	/**
	 * Controllers are obtained through getInstance. Course and broadcast searches and registration
	 * go through courseController, and article, guide and news searches go through
	 * inforController.
	 */
	private CourseController courseController = CourseController.getInstance();
	private AccountController accountController = AccountController.getInstance();
	private InformationController inforController = InformationController.getInstance();

	private ImageView iv_back;
	private EditText editText;
	private XListView listView;
	private LinearLayout item_ll_play;
	private LinearLayout ll_no_result;

	/**
	 * Search scope from the intent. With any value other than 1 or 2, initView allocates no
	 * per-source lists and searchSpace sends no request, so the result list never fills.
	 */
	private int type;
	public static final int SHOW = 1;
	public static final int SIZE = 3;
	/**
	 * Number of answers each search round waits for before merging; each branch of searchSpace
	 * sends exactly three requests.
	 */
	public static final int TYPE_COUNT = 3;
	/**
	 * Flat list behind the adapter: for each non-empty source, a header row followed by up to
	 * three items, in the order refreshData builds them. onClick indexes it with a row's tag, so
	 * the rows and this list must stay in step through notifyDataSetChanged.
	 */
	private List<BaseSearch> baseSearchList;
	private SearchAdapter2 adapter;
	private Dialog login_dialog;
	/**
	 * Per-source result holders, each cut to at most three items. initView allocates only the
	 * three that belong to the current type.
	 */
	private List<OnlineCourse> courseList;
	private List<Play> playList;
	private List<Play> oldPlayList;
	private List<Article> articleList;
	private List<News> newsList;
	private List<Article> guideList;
	/**
	 * How many of the current round's requests have finished. loadData sets it to zero, and each
	 * onTaskFinish for a still-current text adds one.
	 */
	private int count;
	private boolean is_article;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// A missing extra falls back to 2, the course and broadcast search.
		type = getIntent().getIntExtra("type", 2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// create our manager instance after the content view is set
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// enable status bar tint
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.center);
		}

		// initView must run before any search: it creates baseSearchList, the adapter and the
		// per-source lists that every callback writes into, and registers for auth changes.
		initView();
		initDialog();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.lv_search_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		item_ll_play = (LinearLayout) findViewById(R.id.item_ll_play);
		ll_no_result = (LinearLayout) findViewById(R.id.ll_no_result);
		editText = (EditText) findViewById(R.id.et_search);
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable, used as the clear
				// icon; without one, a touch clears nothing.
				Drawable drawable = editText.getCompoundDrawables()[2];
				if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
					// touch released over the clear icon at the right edge
					if (event.getX() > editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth()) {

						// Setting empty text also fires onTextChanged, which hides the list.
						// Emptying baseSearchList here as well keeps the adapter from holding the
						// old rows.
						editText.setText("");
						baseSearchList.clear();
						adapter.notifyDataSetChanged();
						item_ll_play.setVisibility(View.VISIBLE);
						ll_no_result.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);

					}
				}
				// Returning false lets the EditText still handle the touch, for example to place
				// the cursor.
				return false;
			}
		});
		editText.addTextChangedListener(this);
		iv_back.setOnClickListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		baseSearchList = new ArrayList<BaseSearch>();

		adapter = new SearchAdapter2(baseSearchList, this, this, new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		listView.setAdapter(adapter);

		// The other type's three lists stay null. This is harmless only because refreshData reads
		// just the branch for the same type.
		if (type == 2) {
			courseList = new ArrayList<OnlineCourse>();
			playList = new ArrayList<Play>();
			oldPlayList = new ArrayList<Play>();
		} else if (type == 1) {
			articleList = new ArrayList<Article>();
			newsList = new ArrayList<News>();
			guideList = new ArrayList<Article>();
		}
		item_ll_play.setVisibility(View.VISIBLE);
		accountController.addAuthStateChangedListener(this);
	}

	/**
	 * Starts one round: three requests for the current type, answered asynchronously and in any
	 * order. The merge waits on count.
	 */
	private void searchSpace(String content) {
		if (type == 2) {
			loadCourseList(content);
			loadAdvancePlayList(content);
			loadOldPlayList(content);
		} else if (type == 1) {
			loadArticleList(content);
			loadNewList(content);
			loadGuideList(content);
		}

	}

	/**
	 * The dialog's cancel and register buttons send their clicks to onClick, like the activity's
	 * other views.
	 */
	private void initDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_register = (TextView) view.findViewById(R.id.tv_register);
		tv_cancle.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		login_dialog = new Dialog(this, R.style.circleDialog);
		login_dialog.setContentView(view);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_cancel:
			login_dialog.dismiss();
			break;
		case R.id.tv_register:
			login_dialog.dismiss();
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.ll_article:
			// The tag is read as the row's index into baseSearchList, and the item there is cast
			// to Article, so this id has to appear only on article rows.
			int articlePosition = (Integer) v.getTag();
			Article article = (Article) baseSearchList.get(articlePosition);
			Intent articleIntent = new Intent(this, ArticleGuideDetailActivity.class);
			articleIntent.putExtra("id", article.id);
			// An article_type of "1" opens the detail screen with type 5; anything else opens it
			// with type 4. A null article_type would throw here.
			if (article.article_type.equals("1")) {
				articleIntent.putExtra("type", 5);
			} else {
				articleIntent.putExtra("type", 4);
			}
			startActivity(articleIntent);
			break;
		case R.id.ll_more_book:
			// A header row has no item of its own. Its title, matched against the strings
			// refreshData uses, selects which "more" list to open; a title matching none of them
			// sends no play_type at all.
			int headerPosition = (Integer) v.getTag();
			BaseSearch header = baseSearchList.get(headerPosition);
			Intent moreIntent = new Intent(this, ArticleMoreActivity.class);
			if ("文献".equals(header.title)) {
				moreIntent.putExtra("play_type", ArticleMoreActivity.ARTICLE_TYPE);
			} else if ("指南".equals(header.title)) {
				moreIntent.putExtra("play_type", ArticleMoreActivity.GUIDE_TYPE);
			} else if ("新闻".equals(header.title)) {
				moreIntent.putExtra("play_type", ArticleMoreActivity.NEW_TYPE);
			} else if ("在线课程".equals(header.title)) {
				moreIntent.putExtra("play_type", ArticleMoreActivity.ONLIE_TYPE);
			} else if ("往期直播".equals(header.title)) {
				moreIntent.putExtra("play_type", ArticleMoreActivity.OLD_TYPE);
			} else if ("预告直播".equals(header.title)) {
				moreIntent.putExtra("play_type", ArticleMoreActivity.ADVANCE_TYPE);
			}

			// The current box text goes along so the "more" screen repeats the same search.
			moreIntent.putExtra("keyWord", editText.getText().toString());
			startActivity(moreIntent);
			break;
		case R.id.ll_online:
			int coursePosition = (Integer) v.getTag();
			Intent courseIntent = new Intent(this, OnlineVideoPlayActivity.class);
			BaseSearch courseItem = baseSearchList.get(coursePosition);
			courseIntent.putExtra("id", ((OnlineCourse) courseItem).id);
			startActivity(courseIntent);
			break;
		case R.id.ll_play:
			int playPosition = (Integer) v.getTag();
			BaseSearch playItem = baseSearchList.get(playPosition);
			Intent playIntent = new Intent();
			playIntent.putExtra("id", playItem.id);
			// itme_type 0 opens the upcoming broadcast detail; any other value is treated as a
			// past broadcast and opens the history video screen.
			if (playItem.itme_type == 0) {
				playIntent.putExtra("play_type", Constant.ADVANCE);
				playIntent.setClass(this, PlayDetailActivity.class);
			} else {
				playIntent.putExtra("play_type", Constant.OLD);
				playIntent.setClass(this, HistoryVideoActivity.class);
			}

			startActivity(playIntent);
			break;
		case R.id.iv_register:
			if (accountController.isLogin()) {
				// Here the tag is a broadcast id passed on to registration, not a list position.
				// Without a login, the dialog appears instead and leads to account registration.
				int playId = (Integer) v.getTag();
				registerName(playId);
			} else {
				login_dialog.show();
			}
			break;
		case R.id.ll_new:
			int newsPosition = (Integer) v.getTag();
			BaseSearch news = baseSearchList.get(newsPosition);
			Intent newsIntent = new Intent(this, ArticleGuideDetailActivity.class);
			newsIntent.putExtra("id", news.id);
			// News details share ArticleGuideDetailActivity and are told apart by type 3.
			newsIntent.putExtra("type", 3);
			startActivity(newsIntent);
			break;
		}
	}

	/**
	 * Registers the user for the broadcast with this id. On success, the whole search reruns with
	 * the box's text so the rows reflect the new state; on failure, the reason is toasted.
	 */
	private void registerName(int id) {

		courseController.registerName(id, new TaskListener<String>() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskSuccess(String data) {
				loadData(editText.getText().toString());
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				UIUtils.toast(reason);
			}

			@Override
			public void onTaskFinish() {

			}
		});
	}

	/**
	 * Empty text starts nothing, so count and the lists keep their last values. Otherwise the
	 * adapter gets the keyword and a new round starts.
	 */
	private void loadData(String content) {
		if (!TextUtils.isEmpty(content)) {
			adapter.setKeyWord(content);
			// A new search counts its own three answers from zero.
			count = 0;
			searchSpace(content);
		}
	}

	private void loadCourseList(String content) {
		// Only the first three of whatever comes back are kept.
		courseController.onlineCourse(0, "down", 100, 0, content, new TaskListener<List<OnlineCourse>>() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskSuccess(List<OnlineCourse> onlineCourses) {
				// An answer for a text the box no longer holds (the user typed on) is dropped, here
				// and in the count below.
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				// Example: seven courses back keep the first three, and two courses keep both. The
				// previous round's items are removed first.
				courseList.clear();
				if (onlineCourses.size() <= 3) {
					courseList.addAll(onlineCourses);
				} else {
					for (int i = 0; i < 3; i++) {
						courseList.add(onlineCourses.get(i));
					}
				}
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {

			}

			@Override
			public void onTaskFinish() {
				// Counting happens in onTaskFinish. Only the third finished request of a round
				// whose text is still in the box calls refreshData, which then reads all three
				// lists. Example: answers arrive as upcoming, course, past; count goes 1, 2, 3,
				// and the past-broadcast callback merges.
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				synchronized (this) {
					count++;
					if (count == TYPE_COUNT) {
						count = 0;
						refreshData();
					}

				}
			}
		});
	}

	private void loadAdvancePlayList(String content) {
		courseController.getAdvancePlaylist(content, new TaskListener<List<Play>>() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskSuccess(List<Play> advancePlays) {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				playList.clear();
				if (advancePlays.size() <= 3) {
					playList.addAll(advancePlays);
				} else {
					for (int i = 0; i < 3; i++) {
						playList.add(advancePlays.get(i));
					}
				}

			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				// Broadcast failures are toasted, unlike course failures.
				UIUtils.toast(reason);

			}

			@Override
			public void onTaskFinish() {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				synchronized (this) {
					count++;
					// This callback resets count after refreshData rather than before it. Both
					// steps run in the same call, so the next round still starts from zero.
					if (count == TYPE_COUNT) {
						refreshData();
						count = 0;
					}
				}
			}
		});
	}

	private void loadOldPlayList(String content) {
		// Same shape as the course search, filling oldPlayList with past broadcasts.
		courseController.getOldPlayList(0, "down", 100, content, new TaskListener<List<Play>>() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskSuccess(List<Play> advancePlays) {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				oldPlayList.clear();
				if (advancePlays.size() <= 3) {
					oldPlayList.addAll(advancePlays);
				} else {
					for (int i = 0; i < 3; i++) {
						oldPlayList.add(advancePlays.get(i));
					}
				}
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				UIUtils.toast(reason);

			}

			@Override
			public void onTaskFinish() {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				synchronized (this) {
					count++;
					if (count == TYPE_COUNT) {
						count = 0;
						refreshData();
					}
				}
			}
		});
	}

	private void loadArticleList(String content) {
		// Article results fill articleList, and failures stay silent.
		inforController.getArticleList(0, "down", 100, content, new TaskListener<List<Article>>() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskSuccess(List<Article> data) {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				articleList.clear();
				if (data.size() <= 3) {
					articleList.addAll(data);
				} else {
					for (int i = 0; i < 3; i++) {
						articleList.add(data.get(i));
					}
				}
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {

			}

			@Override
			public void onTaskFinish() {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				synchronized (this) {
					count++;
					if (count == TYPE_COUNT) {
						count = 0;
						refreshData();
					}
				}
			}
		});
	}

	private void loadGuideList(String content) {
		// Guides come from the same controller with an extra leading "0" argument, and the results
		// fill guideList.
		inforController.getGuideList("0", 0, "down", 100, content, new TaskListener<List<Article>>() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskSuccess(List<Article> data) {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				guideList.clear();
				if (data.size() <= 3) {
					guideList.addAll(data);
				} else {
					for (int i = 0; i < 3; i++) {
						guideList.add(data.get(i));
					}
				}
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {

			}

			@Override
			public void onTaskFinish() {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				synchronized (this) {
					count++;
					if (count == TYPE_COUNT) {
						count = 0;
						refreshData();
					}
				}
			}
		});
	}

	private void loadNewList(String content) {
		// News passes 3 where the other searches pass 100; the kept list is still cut to three.
		inforController.loadNewsList(0, "down", 3, content, new TaskListener<List<News>>() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskSuccess(List<News> newses) {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				newsList.clear();
				if (newses.size() <= 3) {
					newsList.addAll(newses);
				} else {
					for (int i = 0; i < 3; i++) {
						newsList.add(newses.get(i));
					}
				}
				LogUtils.d("搜索", newses.size() + "新闻");
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {

			}

			@Override
			public void onTaskFinish() {
				if (!content.equals(editText.getText().toString())) {
					return;
				}
				synchronized (this) {
					count++;
					if (count == TYPE_COUNT) {
						count = 0;
						refreshData();
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the flat list from the three per-source lists and runs once per completed round.
	 * Example: type 2 with three courses, no upcoming broadcasts and one past broadcast gives a
	 * course header, three courses, a past header and one broadcast. That is six rows, with the
	 * past broadcast at index 5.
	 */
	private void refreshData() {
		baseSearchList.clear();
		if (type == 2) {
			if (courseList.size() > 0) {
				BaseSearch header = new BaseSearch("在线课程", 6);
				// A full section of three items marks its header with title_type 1, meaning the
				// source returned at least three and may hold more.
				if (courseList.size() == 3) {
					header.title_type = 1;
				}
				baseSearchList.add(header);
				baseSearchList.addAll(courseList);
			}
			if (playList.size() > 0) {
				BaseSearch header = new BaseSearch("预告直播", 6);
				if (playList.size() == 3) {
					header.title_type = 1;
				}
				baseSearchList.add(header);
				baseSearchList.addAll(playList);
			}
			if (oldPlayList.size() > 0) {
				BaseSearch header = new BaseSearch("往期直播", 6);
				if (oldPlayList.size() == 3) {
					header.title_type = 1;
				}
				baseSearchList.add(header);
				baseSearchList.addAll(oldPlayList);
			}
		} else if (type == 1) {
			if (articleList.size() > 0) {
				BaseSearch header = new BaseSearch("文献", 6);
				if (articleList.size() == 3) {
					header.title_type = 1;
				}
				baseSearchList.add(header);
				baseSearchList.addAll(articleList);
			}
			if (guideList.size() > 0) {
				BaseSearch header = new BaseSearch("指南", 6);
				if (guideList.size() == 3) {
					header.title_type = 1;
				}
				baseSearchList.add(header);
				baseSearchList.addAll(guideList);
			}
			if (newsList.size() > 0) {
				BaseSearch header = new BaseSearch("新闻", 6);
				if (newsList.size() == 3) {
					header.title_type = 1;
				}
				baseSearchList.add(header);
				baseSearchList.addAll(newsList);
			}
		}

		// With no rows, the no-result panel shows. Either way, item_ll_play, the panel shown while
		// the box is empty, is hidden.
		if (baseSearchList.size() == 0) {
			listView.setVisibility(View.GONE);
			ll_no_result.setVisibility(View.VISIBLE);
			item_ll_play.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			item_ll_play.setVisibility(View.GONE);
			ll_no_result.setVisibility(View.GONE);
		}
		LogUtils.d("search", baseSearchList.size() + "个数-------------");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit with non-empty text starts a fresh round. Answers from earlier rounds are
		// then ignored, because their text no longer matches the box.
		if (!TextUtils.isEmpty(editText.getText().toString())) {
			loadData(editText.getText().toString());
		} else {
			// Empty text brings back the initial panel but leaves baseSearchList and the adapter
			// as they were.
			listView.setVisibility(View.GONE);
			item_ll_play.setVisibility(View.VISIBLE);
			ll_no_result.setVisibility(View.GONE);

		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onLogin(User user) {
		// Login or logout reruns the search for the current text; with an empty box, loadData does
		// nothing.
		loadData(editText.getText().toString());
	}

	@Override
	public void onLogut() {
		loadData(editText.getText().toString());
	}

	@Override
	public void onUserRefresh(User user) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		accountController.removeAuthStateChangedListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, if a focused EditText is hit outside its bounds, the soft keyboard
		// is dropped. The event is passed on either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean flag=false;
		if (v != null && (v instanceof EditText)) {
			// getLocationInWindow overwrites both entries, so the starting values are never read.
			int[] l = { 1, 1 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// The bounds are strict, so a touch exactly on an edge counts as outside. A focused
			// view that is not an EditText always gives false.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {

				// 点击EditText的事件，忽略它。
				flag=false;
			} else {
				// 隐藏软键盘

				flag=true;
			}

		}

		return flag;
	}

	/**
	 * 
	 * 多种隐藏软件盘方法的其中一种
	 * 
	 * 
	 * 
	 * @param token
	 */

	private void hideSoftInput(IBinder token) {

		// The passed token is only checked for null; the hide call reads the focused view's token
		// again, which is the same view dispatchTouchEvent tested.
		if (token != null) {

			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
}
