/*
 * Searches one kind of content, picked by the play_type extra, as the user types, and pages
 * further results in when the list is pulled up. Each text change with text in the box runs the
 * matching load method with refresh true, and onLoadMore runs it with refresh false to fetch the
 * next page. Every load method fills the shared baseSearchList through a controller callback,
 * drops answers for text the box no longer holds, and in its finish step switches between the
 * result list, the no-result panel and the result_play panel. Taps on rows open a detail screen
 * chosen from the tapped item's kind.
 */
package com.sysavex.doctor.ui.college;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.InformationController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.News;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.model.Play;
import com.sysavex.doctor.ui.college.adapter.SearchAdapter2;
import com.sysavex.doctor.ui.college.collegenew.OnlineVideoPlayActivity;
import com.sysavex.doctor.ui.college.collegenew.PlayDetailActivity;
import com.sysavex.doctor.ui.consultation.ArticleGuideDetailActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleMoreActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener, TextWatcher {
    /**
     * Values the play_type extra is compared with. The default 0, used when the extra is missing,
     * matches none of them, so typing loads nothing and load-more only shows a toast with the
     * number.
     */
    public static final int ARTICLE_TYPE = 1;
    public static final int GUIDE_TYPE = 2;
    public static final int ONLIE_TYPE = 3;
    public static final int OLD_TYPE = 4;
    public static final int ADVANCE_TYPE = 5;
    public static final int NEW_TYPE = 6;

    private InformationController inforController = InformationController.getInstance();
    private CourseController courseController = CourseController.getInstance();
    /**
     * Page size sent with every request that uses the id cursor.
     */
    private static final int SIZE = 10;
    /**
     * Single list shared by all load methods, the adapter and onClick; row tags are indexes into
     * it, so rows must be refreshed whenever it changes.
     */
    private List<BaseSearch> baseSearchList;
    private XListView listView;
    private ImageView iv_back;
    /**
     * result_play is shown while the box is empty and result_no when a finished search left the
     * list empty; after each load exactly one of the list and these two panels is visible.
     */
    private LinearLayout result_play, result_no;
    /**
     * Initial search text from the intent; putting it into the box at the end of initView starts
     * the first search.
     */
    private String keyWord;
    private int play_type;
    private EditText editText;
    private SearchAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Intent intent = getIntent();
        keyWord = intent.getStringExtra("keyWord");
        play_type = intent.getIntExtra("play_type", 0);
        initView();
    }

    private void initView() {
        listView = (XListView) findViewById(R.id.lv_search_list);
        // Only pull-up paging is enabled; a new first page comes from text changes, not from
        // pulling down.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        result_play = (LinearLayout) findViewById(R.id.item_ll_play);
        result_no = (LinearLayout) findViewById(R.id.ll_no_result);
        result_play.setVisibility(View.GONE);
        editText = (EditText) findViewById(R.id.et_search);
        // Treats a tap on the box's right-hand drawable as a clear button.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; without one every
                // touch goes to the box unchanged.
                Drawable drawable = editText.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The tap counts only when released inside the drawable's strip at the right edge:
                // with width 600, right padding 20 and a 40-wide drawable, any x above 540 clears.
                if (event.getX() > editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    // setText("") already fires onTextChanged, whose empty branch clears the list
                    // and shows result_play; the lines after repeat that same state.
                    editText.setText("");
                    baseSearchList.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    result_no.setVisibility(View.GONE);
                    result_play.setVisibility(View.VISIBLE);
                }
                // Returning false lets the box still handle the touch, so focus and cursor
                // placement behave as usual.
                return false;
            }
        });
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        editText.addTextChangedListener(this);

        baseSearchList = new ArrayList<>();

        // This activity is passed to the adapter; onClick below expects row views whose tag is
        // their position in baseSearchList. The long-click handler returns false and so consumes
        // nothing.
        adapter = new SearchAdapter2(baseSearchList, this, this, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        listView.setAdapter(adapter);
        // Must stay after the list and adapter are created: setting the text fires onTextChanged,
        // which runs a load method that uses both.
        editText.setText(keyWord);

    }

    /**
     * Left empty because pull-to-refresh is switched off in initView.
     */
    @Override
    public void onRefresh(XListView listView) {

    }

    /**
     * Reads the box again so the page continues the text now shown. Every type passes refresh
     * false, so rows are appended, except the advance type, which passes true.
     */
    @Override
    public void onLoadMore(XListView listView) {
        String content = editText.getText().toString();

        if (play_type == GUIDE_TYPE) {
            loadGuide(content, false);
        } else if (play_type == ARTICLE_TYPE) {
            loadArtical(content, false);
        } else if (play_type == NEW_TYPE) {
            loadNews(content, false);
        } else if (play_type == OLD_TYPE) {
            loadOldPlay(content, false);
        } else if (play_type == ADVANCE_TYPE) {
            loadAdvancePlay(content, true);
        } else if (play_type == ONLIE_TYPE) {
            loadOnline(content, false);
        } else {
            // Reached for play_type 0 or any value outside 1 to 6.
            UIUtils.toast("搜索" + play_type);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_article:
                // Rows carry their list position as tag; the cast unboxes it into an index for
                // baseSearchList.
                int articlePosition = (int) v.getTag();
                // Relies on the list holding Article items, which only the guide and article
                // searches add.
                Article article = (Article) baseSearchList.get(articlePosition);
                Intent guideIntent = new Intent(ArticleMoreActivity.this, ArticleGuideDetailActivity.class);
                guideIntent.putExtra("id", article.id);
                // article_type "1" opens the detail screen with type 5, anything else with type 4.
                if (article.article_type.equals("1")) {
                    guideIntent.putExtra("type", 5);
                } else {
                    guideIntent.putExtra("type", 4);
                }
                startActivity(guideIntent);
                break;
            case R.id.ll_online:
                int coursePosition = (int) v.getTag();
                Intent courseIntent = new Intent(ArticleMoreActivity.this, OnlineVideoPlayActivity.class);
                BaseSearch baseSearch = baseSearchList.get(coursePosition);
                // The cast relies on the list holding OnlineCourse items, which only loadOnline
                // adds.
                courseIntent.putExtra("id", ((OnlineCourse) baseSearch).id);
                startActivity(courseIntent);
                break;
            case R.id.ll_play:
                int playPosition = (int) v.getTag();
                BaseSearch playItem = baseSearchList.get(playPosition);
                Intent playIntent = new Intent();
                playIntent.putExtra("id", playItem.id);
                // itme_type 0 opens PlayDetailActivity with Constant.ADVANCE; any other value
                // opens HistoryVideoActivity with Constant.OLD.
                if (playItem.itme_type == 0) {
                    playIntent.putExtra("play_type", Constant.ADVANCE);
                    playIntent.setClass(ArticleMoreActivity.this, PlayDetailActivity.class);
                } else {
                    playIntent.putExtra("play_type", Constant.OLD);
                    playIntent.setClass(ArticleMoreActivity.this, HistoryVideoActivity.class);
                }
                startActivity(playIntent);
                break;
            case R.id.ll_new:
                int newsPosition = (int) v.getTag();
                BaseSearch newsItem = baseSearchList.get(newsPosition);
                Intent intentNew = new Intent(ArticleMoreActivity.this, ArticleGuideDetailActivity.class);
                intentNew.putExtra("id", newsItem.id);
                // News always opens the shared detail screen with type 3.
                intentNew.putExtra("type", 3);
                startActivity(intentNew);
                break;
        }
    }

    /**
     * A refresh asks from id 0 with opt "down" for a first page; paging asks with opt "up" and the
     * smallest id loaded as cursor. Example: loaded ids 42, 17 and 30 give cursor 17. An empty
     * list keeps cursor 0 even for "up".
     */
    private void loadGuide(final String content, final boolean refresh) {
        // The adapter learns the searched text before the request goes out, while the old rows are
        // still shown.
        adapter.setKeyWord(content);
        int id = 0;
        String opt = "";
        if (refresh) {
            opt = "down";
        } else {
            opt = "up";
            if (baseSearchList.size() > 0) {
                id = baseSearchList.get(0).id;
                // Linear scan for the minimum id; list order does not matter.
                for (int i = 1; i < baseSearchList.size(); i++) {
                    if (id > baseSearchList.get(i).id) {
                        id = baseSearchList.get(i).id;
                    }
                }
            }
        }
        inforController.getGuideList("0", id, opt, SIZE, content, new TaskListener<List<Article>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Article> guides) {
                // A late answer, first page or next, for a text the box no longer holds is dropped.
                if (!content.equals(editText.getText().toString())) {
                    return;
                }
                // A fresh search clears the old rows only when its answer arrives, so they stay on
                // screen while the request runs.
                if (refresh) {
                    baseSearchList.clear();
                }
                LogUtils.d("搜索指南", guides.size() + "");
                // Paging appends after the rows already shown; nothing here removes an id returned
                // twice.
                baseSearchList.addAll(guides);
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {

            }

            @Override
            public void onTaskFinish() {
                // Ends the load-more spinner, then shows the no-result panel if the list is empty
                // or the list otherwise. The adapter is told of changes only when rows exist; in
                // the empty case the list is hidden.
                listView.stopLoadMore();
                if (baseSearchList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Same cursor scheme and result handling as loadGuide, against the article search.
     */
    private void loadArtical(final String content, final boolean refresh) {
        adapter.setKeyWord(content);
        int id = 0;
        String opt = "";
        if (refresh) {
            opt = "down";
        } else {
            opt = "up";
            if (baseSearchList.size() > 0) {
                id = baseSearchList.get(0).id;
                for (int i = 1; i < baseSearchList.size(); i++) {
                    if (id > baseSearchList.get(i).id) {
                        id = baseSearchList.get(i).id;
                    }
                }
            }
        }
        inforController.getArticleList(id, opt, SIZE, content, new TaskListener<List<Article>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Article> articles) {
                // A late answer, first page or next, for a text the box no longer holds is dropped.
                if (!content.equals(editText.getText().toString())) {
                    return;
                }
                LogUtils.d("搜索指南", articles.size() + "");
                // Clearing still comes before addAll, so a refresh replaces rows rather than
                // adding to them.
                if (refresh) {
                    baseSearchList.clear();
                }
                baseSearchList.addAll(articles);


            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {

            }

            @Override
            public void onTaskFinish() {
                // Same panel switch as in loadGuide; it reads the list as it stands after this
                // answer.
                listView.stopLoadMore();
                if (baseSearchList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                }

            }
        });
    }

    /**
     * Same cursor scheme as loadGuide, against the news search.
     */
    private void loadNews(final String content, final boolean refresh) {
        adapter.setKeyWord(content);
        int id = 0;
        String opt = "";
        if (refresh) {
            opt = "down";
        } else {
            opt = "up";
            if (baseSearchList.size() > 0) {
                id = baseSearchList.get(0).id;
                for (int i = 1; i < baseSearchList.size(); i++) {
                    if (id > baseSearchList.get(i).id) {
                        id = baseSearchList.get(i).id;
                    }
                }
            }
        }
        inforController.loadNewsList(id, opt, SIZE, content, new TaskListener<List<News>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<News> newses) {
                // A late answer, first page or next, for a text the box no longer holds is dropped.
                if (!content.equals(editText.getText().toString())) {
                    return;
                }
                if (refresh) {
                    baseSearchList.clear();
                }
                baseSearchList.addAll(newses);
                LogUtils.d("搜索", newses.size() + "新闻");
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {

            }

            @Override
            public void onTaskFinish() {
                // Same panel switch as in loadGuide.
                listView.stopLoadMore();
                if (baseSearchList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Same cursor scheme as loadGuide, but the request goes through the course controller.
     */
    private void loadOldPlay(final String content, final boolean refresh) {
        adapter.setKeyWord(content);
        int id = 0;
        String opt = "";
        if (refresh) {
            opt = "down";
        } else {
            opt = "up";
            if (baseSearchList.size() > 0) {
                id = baseSearchList.get(0).id;
                for (int i = 1; i < baseSearchList.size(); i++) {
                    if (id > baseSearchList.get(i).id) {
                        id = baseSearchList.get(i).id;
                    }
                }
            }
        }
        courseController.getOldPlayList(id, opt, SIZE, content, new TaskListener<List<Play>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Play> plays) {
                // A late answer, first page or next, for a text the box no longer holds is dropped.
                if (!content.equals(editText.getText().toString())) {
                    return;
                }
                if (refresh) {
                    baseSearchList.clear();
                }
                baseSearchList.addAll(plays);
                LogUtils.d("搜索", plays.size() + "往期直播");
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {

            }

            @Override
            public void onTaskFinish() {
                // Same panel switch as in loadGuide.
                listView.stopLoadMore();
                if (baseSearchList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * This search sends no cursor or page size, so load-more asks with refresh true and the full
     * returned list replaces what is already loaded.
     */
    private void loadAdvancePlay(final String content, final boolean refresh) {
        // The adapter gets the searched text before the request, as in the cursor-based loaders.
        adapter.setKeyWord(content);
        courseController.getAdvancePlaylist(content, new TaskListener<List<Play>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Play> advancePlays) {
                // A late answer, first page or next, for a text the box no longer holds is dropped.
                if (!content.equals(editText.getText().toString())) {
                    return;
                }
                LogUtils.d("搜索", advancePlays.size() + "预期直播");
                // With refresh true, as both callers pass it, each answer replaces the whole list.
                if (refresh) {
                    baseSearchList.clear();
                }
                baseSearchList.addAll(advancePlays);
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                // This search and loadOnline toast the failure reason; the other searches ignore
                // failures.
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                // Same panel switch as in loadGuide.
                listView.stopLoadMore();
                if (baseSearchList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Same cursor scheme as loadGuide, against the online course search.
     */
    private void loadOnline(final String content, final boolean refresh) {
        adapter.setKeyWord(content);
        int id = 0;
        String opt = "";
        if (refresh) {
            opt = "down";
        } else {
            opt = "up";
            if (baseSearchList.size() > 0) {
                id = baseSearchList.get(0).id;
                for (int i = 1; i < baseSearchList.size(); i++) {
                    if (id > baseSearchList.get(i).id) {
                        id = baseSearchList.get(i).id;
                    }
                }
            }
        }

        courseController.onlineCourse(id, opt, SIZE, 0, content, new TaskListener<List<OnlineCourse>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<OnlineCourse> onlineCourses) {
                // A late answer, first page or next, for a text the box no longer holds is dropped.
                if (!content.equals(editText.getText().toString())) {
                    return;
                }
                if (refresh) {
                    baseSearchList.clear();
                }
                baseSearchList.addAll(onlineCourses);
                LogUtils.d("搜索", onlineCourses.size() + "在线课程");
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                // Same panel switch as in loadGuide.
                listView.stopLoadMore();
                if (baseSearchList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    result_play.setVisibility(View.GONE);
                    result_no.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each change that leaves text in the box starts a new first-page search, one request per
     * keystroke. An answer that arrives after further typing fails the text check in its callback
     * and is dropped. Emptying the box clears the rows and shows result_play instead of searching.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            // Read from the box rather than from s; both hold the same text at this point.
            final String content = editText.getText().toString();
            if (play_type == GUIDE_TYPE) {
                loadGuide(content, true);
            } else if (play_type == ARTICLE_TYPE) {
                loadArtical(content, true);
            } else if (play_type == NEW_TYPE) {
                loadNews(content, true);
            } else if (play_type == OLD_TYPE) {
                loadOldPlay(content, true);
            } else if (play_type == ADVANCE_TYPE) {
                loadAdvancePlay(content, true);
            } else if (play_type == ONLIE_TYPE) {
                loadOnline(content, true);
                LogUtils.d("搜索", "在线课程");
            }
        } else {
            listView.setVisibility(View.GONE);
            result_play.setVisibility(View.VISIBLE);
            result_no.setVisibility(View.GONE);
            baseSearchList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Checks each touch-down before normal dispatch: when an edit text has focus and the touch
     * lands outside it, the keyboard is hidden. The event is always passed on, so the tapped view
     * still gets it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only for a focused EditText and a touch strictly outside its rectangle; no
     * focus or a focus on any other view gives false. Example: a box at left 100 and top 200, 400
     * wide and 80 high, counts as touched only for x between 100 and 500 and y between 200 and
     * 280, exclusive, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            // Both starting values are overwritten by getLocationInWindow.
            int[] leftTop = {1, 1};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            boolean isInEt = (event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom);
            return !isInEt;
        }

        return false;
    }

    /**
     * The token only decides whether to act; the keyboard is hidden for the focused view's window,
     * and HIDE_NOT_ALWAYS leaves a keyboard that was forced open in place.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
