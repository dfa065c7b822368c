/*
 * Walks the information tab, its reading pages, the library and the search screen through
 * Robolectric against the test server, asserting on rendered row titles, on the URL each WebView
 * was asked to load and on the page that URL returns. Rows are rendered through the list's
 * adapter, unwrapping header adapters, and a row's title is its first visible text. Scrolling is
 * simulated by moving the list and then firing the idle scroll state by hand, which is what starts
 * paging. Tests wait with idleUntil on row counts or toasts, or with settle when a request changes
 * nothing on screen; holdRequests and pull let a test look at a list mid-refresh.
 */
package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.doctor.ui.college.ArticleMoreActivity;
import com.sysavex.doctor.ui.college.SearchActivity;
import com.sysavex.doctor.ui.consultation.ArticleGuideDetailActivity;
import com.sysavex.doctor.ui.consultation.DocumentListActivity;
import com.sysavex.doctor.ui.consultation.InformationFragment;
import com.sysavex.doctor.ui.discover.DiscoverFragment;

import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J20–J23: the information tab, reading, the library and search, against the stand-in. */
public class InformationJobsTest extends AppTest {

	@Test
	public void j20InformationHomeShowsHighlightsAndPagesNews() {
		MainActivity main = startApp();
		ListView list = infoTab(main);
		// Ten rows: the combined guide and literature header with three items, then the news
		// header with the five newest items.
		assertEquals(List.of("指南 | 文献", "血液透析患者睡眠障碍研究", "慢性肾脏病营养治疗指南", "腹膜透析患者营养状况调查", "新闻",
				"透析专科护士培训班开班", "远程透析随访试点开展", "透析患者医保政策调整", "基层透析中心建设进展", "世界肾脏日科普活动举行"),
				titles(list));
		scrollToEnd(list);
		// One page appends the four remaining news items, 10 + 4 = 14, the oldest landing at index
		// 13.
		idleUntil(() -> count(list) == 14);
		assertEquals("全国血液净化年会召开", titles(list).get(13));
		// harmless mistake: paging past the end
		scrollToEnd(list);
		idleUntil(() -> "没有更多数据!".equals(toast()));
		assertEquals(14, count(list));
		// pull to refresh starts again from the newest five
		((InformationFragment) fragment(main, InformationFragment.class)).onRefresh();
		// The fragment's onRefresh is called directly here, and the list must fall back to ten
		// rows with the fifth news item last, at index 9.
		idleUntil(() -> count(list) == 10);
		assertEquals("世界肾脏日科普活动举行", titles(list).get(9));
	}

	@Test
	public void j21ReadsNewsLiteratureAndGuidePagesWithTheirOwnContent() throws Exception {
		MainActivity main = startApp();
		ListView list = infoTab(main);
		// Row 5 is the first news item, just below the news header at row 4; rows 1 and 2 are the
		// first literature item and the first guide. Each page's id comes from its item, and its
		// body is fetched over HTTP to check the content.
		ArticleGuideDetailActivity news = open(main, list, 5, R.id.ll_new);
		assertEquals("新闻详情", title(news));
		assertEquals(server().baseUrl() + "page/xtzx_xwxq.html?id=309", url(news));
		assertTrue(get(url(news)).contains("透析专科护士培训班开班。"));

		ArticleGuideDetailActivity literature = open(main, list, 1, R.id.ll_article);
		assertEquals("文献详情", title(literature));
		assertEquals(server().baseUrl() + "page/xtzx_wxxq.html?id=108", url(literature));
		assertTrue(get(url(literature)).contains("摘要：血液透析患者睡眠障碍研究。"));

		ArticleGuideDetailActivity guide = open(main, list, 2, R.id.ll_article);
		assertEquals("指南详情", title(guide));
		assertEquals(server().baseUrl() + "page/xtzx_wxxq.html?id=212", url(guide));
		assertTrue(get(url(guide)).contains("慢性肾脏病营养治疗指南。"));

		// logged in, literature and guide pages carry the user's token
		login("13800000002");
		// Opening the same row again after login shows that the URL is built at click time from
		// the current user.
		ArticleGuideDetailActivity again = open(main, list, 2, R.id.ll_article);
		assertEquals(server().baseUrl() + "page/xtzx_wxxq.html?id=212&atk="
				+ AccountController.getInstance().getCurrentLoginUser().token, url(again));
	}

	@Test
	public void j22LibraryShowsGuidesPerCategoryAndPagedLiterature() throws Exception {
		MainActivity main = startApp();
		ListView home = infoTab(main);
		// Row 0 is the guide and literature header; its more link opens the library.
		click(row(home, 0).findViewById(R.id.tv_more));
		DocumentListActivity library = follow(main, DocumentListActivity.class);
		ViewPager pager = library.findViewById(R.id.viewPager);
		// Four guide categories, one pager page each; pages 0 and 3 each hold three guides.
		assertEquals(4, pager.getAdapter().getCount());
		ListView hemo = pageList(pager, 0);
		idleUntil(() -> count(hemo) == 3);
		assertEquals(List.of("透析用水处理指南", "血管通路临床实践指南", "血液透析操作规范"), titles(hemo));
		pager.setCurrentItem(3, false);
		ListView ckd = pageList(pager, 3);
		idleUntil(() -> count(ckd) == 3);
		assertEquals("慢性肾脏病营养治疗指南", titles(ckd).get(0));
		// harmless mistake: paging past the end of a category adds nothing
		scrollToEnd(ckd);
		// A page past the end changes nothing on screen, so there is no row count to wait for;
		// settle gives the request half a second instead.
		settle();
		assertEquals(3, count(ckd));
		click(row(ckd, 1).findViewById(R.id.ll_article));
		ArticleGuideDetailActivity guide = follow(library, ArticleGuideDetailActivity.class);
		assertEquals("指南详情", title(guide));
		assertTrue(get(url(guide)).contains("肾性贫血诊治指南。"));

		// The literature tab is the second fragment in the fragment manager, so fragmentView index
		// 1 reaches its list. It pages five, then eight, and a third page adds nothing.
		click(library.findViewById(R.id.tv_literature_title));
		ListView literature = (ListView) fragmentView(library, 1).findViewById(R.id.lv_list);
		idleUntil(() -> count(literature) == 5);
		scrollToEnd(literature);
		idleUntil(() -> count(literature) == 8);
		assertEquals("腹膜透析患者残余肾功能的保护", titles(literature).get(7));
		scrollToEnd(literature);
		settle();
		assertEquals(8, count(literature));
		click(row(literature, 7).findViewById(R.id.ll_article));
		ArticleGuideDetailActivity article = follow(library, ArticleGuideDetailActivity.class);
		assertEquals("文献详情", title(article));
		assertTrue(get(url(article)).contains("腹膜透析患者残余肾功能的保护"));
	}

	@Test
	public void j23SearchesLiteratureGuidesAndNewsAndShowsMore() throws Exception {
		MainActivity main = startApp();
		click(main.findViewById(R.id.rb_discover));
		click(fragment(main, DiscoverFragment.class).getView().findViewById(R.id.iv_jumpsearch));
		SearchActivity search = follow(main, SearchActivity.class);
		EditText box = search.findViewById(R.id.et_search);
		ListView list = search.findViewById(R.id.lv_search_list);
		// harmless mistakes: an empty box searches nothing, a word with no match says so
		box.setText("");
		// An empty box shows item_ll_play, the screen shown before any search.
		assertEquals(View.VISIBLE, search.findViewById(R.id.item_ll_play).getVisibility());
		box.setText("无此关键字");
		idleUntil(() -> search.findViewById(R.id.ll_no_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		// "more" only under a section that filled its three rows
		box.setText("移植");
		// Eight rows: literature header and two items, guide header and two items, news header and
		// one item. A section with fewer than three items gets no working more link, as rows 0 and
		// 3 show.
		idleUntil(() -> count(list) == 8);
		assertEquals(List.of("文献", "肾移植受者感染谱研究", "肾移植术后新发糖尿病分析", "指南", "移植后感染防治指南", "肾移植受者随访指南", "新闻",
				"肾移植登记系统升级"), titles(list));
		assertFalse(row(list, 0).findViewById(R.id.ll_more_book).isClickable());
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.tv_more).getVisibility());

		box.setText("透析");
		// Twelve rows, each section full with a header and three items, so row 5 is the first
		// guide and row 8 is the news header whose more link opens ArticleMoreActivity.
		idleUntil(() -> count(list) == 12);
		assertEquals(List.of("文献", "血液透析患者睡眠障碍研究", "腹膜透析患者营养状况调查", "血液透析充分性与预后", "指南", "腹膜透析导管置入指南",
				"腹膜透析标准操作规程", "透析用水处理指南", "新闻", "透析专科护士培训班开班", "远程透析随访试点开展", "透析患者医保政策调整"),
				titles(list));
		click(row(list, 5).findViewById(R.id.ll_article));
		ArticleGuideDetailActivity guide = follow(search, ArticleGuideDetailActivity.class);
		assertEquals("指南详情", title(guide));
		assertTrue(get(url(guide)).contains("腹膜透析导管置入指南。"));

		click(row(list, 8).findViewById(R.id.ll_more_book));
		ArticleMoreActivity more = follow(search, ArticleMoreActivity.class);
		ListView moreList = more.findViewById(R.id.lv_search_list);
		// The more screen lists six news matches, and scrolling to its end adds none.
		idleUntil(() -> count(moreList) == 6);
		assertEquals("新版透析质控标准发布", titles(moreList).get(5));
		scrollToEnd(moreList);
		settle();
		assertEquals(6, count(moreList));
		click(row(moreList, 5).findViewById(R.id.ll_new));
		ArticleGuideDetailActivity news = follow(more, ArticleGuideDetailActivity.class);
		assertEquals(server().baseUrl() + "page/xtzx_xwxq.html?id=302", url(news));
		assertTrue(get(url(news)).contains("新版透析质控标准发布。"));
	}

	@Test
	public void aRefreshWhoseLiteratureTimesOutKeepsTheArticlesAndShowsTheNewsOnce() throws Exception {
		MainActivity main = startApp();
		ListView list = infoTab(main);
		List<String> shown = titles(list);
		((AbstractHttpClient) loopjClient().getHttpClient()).addRequestInterceptor((request, context) -> {
			// Put first in the chain, the interceptor throws an InterruptedIOException only for
			// the literature and guide request, so that call times out while the news call
			// answers. Comparing against the titles shown before the pull checks that the articles
			// stay and the news is not doubled.
			if (API.getiteratureGuide().endsWith(request.getRequestLine().getUri())) {
				throw new InterruptedIOException("timed out");
			}
		}, 0);
		pull(list);
		idleUntil(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
		assertEquals(shown, titles(list));
	}

	@Test
	public void aPulledLibraryListShowsNoRowsUntilItsAnswerComes() throws Exception {
		MainActivity main = startApp();
		click(row(infoTab(main), 0).findViewById(R.id.tv_more));
		DocumentListActivity library = follow(main, DocumentListActivity.class);
		ListView hemo = pageList(library.findViewById(R.id.viewPager), 0);
		idleUntil(() -> count(hemo) == 3);
		// No data rows while the guide request is held; once it is released the three guides come
		// back.
		assertEquals(0, rowsShownWhileRefreshing(hemo, API.getGuideList()));
		idleUntil(() -> count(hemo) == 3);

		click(library.findViewById(R.id.tv_literature_title));
		ListView literature = (ListView) fragmentView(library, 1).findViewById(R.id.lv_list);
		idleUntil(() -> count(literature) == 5);
		assertEquals(0, rowsShownWhileRefreshing(literature, API.getLiteratureList()));
		idleUntil(() -> count(literature) == 5);
	}

	@Test
	public void theLibraryRecreatedReusesItsLists() {
		// setup runs the lifecycle through to resumed. After the tab switch and the recreation,
		// the fragment manager must hold exactly the two list fragments with one visible, not new
		// copies beside the restored ones.
		ActivityController<DocumentListActivity> library = Robolectric.buildActivity(DocumentListActivity.class).setup();
		click(library.get().findViewById(R.id.tv_literature_title));
		library.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<Fragment> lists = library.get().getSupportFragmentManager().getFragments();
		assertEquals(2, lists.size());
		assertEquals(1, lists.stream().filter(f -> !f.isHidden()).count());
	}

	// ---- helpers

	/** The user pulls the list down: the layout shows its spinner and calls its listener. */
	static void pull(ListView list) throws Exception {
		// SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
		// reads it; setting refreshing first puts the spinner where a real pull would.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout) list.getParent()).setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
	}

	/**
	 * The user pulls the list down; while the answer to `api` is held, the rows the list shows when
	 * next laid out (headers and footers aside), before the answer is let go.
	 */
	static int rowsShownWhileRefreshing(ListView list, String api) throws Exception {
		CountDownLatch sent = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		// holdRequests gets the URI test, the latch counted down when the request is sent, and the
		// latch that lets its answer go. The test is api.endsWith(uri), so the request line's URI
		// matches when it is a suffix of the full API URL.
		holdRequests(uri -> api.endsWith(uri), sent, answer);
		pull(list);
		assertTrue(sent.await(5, TimeUnit.SECONDS));
		// Measuring and laying out at the list's own size makes it build its children from the
		// adapter as it stands now, while the answer is still held.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Child views minus header and footer views; for example 1 header, 0 footers and 1 child
		// give 0 rows. The answer is let go only after this count, so it cannot refill the list
		// first.
		int rows = list.getChildCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		answer.countDown();
		return rows;
	}

	private static ListView infoTab(MainActivity main) {
		click(main.findViewById(R.id.rb_consultation));
		ListView list = main.findViewById(R.id.list_news);
		// Waits for the ten rows of the first load, so every caller starts from a filled list.
		idleUntil(() -> count(list) == 10);
		return list;
	}

	private static ArticleGuideDetailActivity open(Activity from, ListView list, int pos, int clickable) {
		click(row(list, pos).findViewById(clickable));
		return follow(from, ArticleGuideDetailActivity.class);
	}

	static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		// Fails the test rather than returning null when no fragment of that type is attached.
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static View fragmentView(DocumentListActivity library, int index) {
		// Depends on the order in which the fragments were added; index 1 is the second one.
		return library.getSupportFragmentManager().getFragments().get(index).getView();
	}

	/** The list on page `index` of a pager of views (ViewPageAdapter). */
	@SuppressWarnings("unchecked")
	static ListView pageList(ViewPager pager, int index) {
		try {
			// The adapter exposes its pages only through a private field named viewList, one View
			// per page in page order.
			java.lang.reflect.Field pages = pager.getAdapter().getClass().getDeclaredField("viewList");
			pages.setAccessible(true);
			return ((List<View>) pages.get(pager.getAdapter())).get(index).findViewById(R.id.lv_list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps a HeaderViewListAdapter so that counts and rows cover only the data items, not
		// header or footer views.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(ListView list) {
		// A missing list or adapter counts as zero rows, so idleUntil can poll before the first
		// answer sets the adapter.
		return list == null || list.getAdapter() == null ? 0 : adapter(list).getCount();
	}

	/** The row as the list draws it (listeners and position tags bound). */
	static View row(ListView list, int pos) {
		// With null as convertView the adapter inflates a fresh row and binds its listeners, so a
		// click on it runs the adapter's handlers although the row is not attached to the list.
		return adapter(list).getView(pos, null, list);
	}

	/** Each row's first text: the title of an item or header. */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < count(list); i++) {
			List<String> texts = new ArrayList<>();
			texts(row(list, i), texts);
			// Texts are gathered depth first, so the first visible non-empty TextView decides; a
			// row with none yields an empty string.
			out.add(texts.isEmpty() ? "" : texts.get(0));
		}
		return out;
	}

	static void texts(View v, List<String> into) {
		// Hidden and empty TextViews are skipped, so labels a row hides never become its title.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			into.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/** The user scrolls the list to its last row and lets go. */
	static void scrollToEnd(ListView list) {
		// Scrolls one list height per row, getCount including headers and footers, which is enough
		// steps to reach the end whatever the row heights.
		for (int i = 0; i < list.getCount(); i++) {
			list.scrollListBy(list.getHeight());
		}
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The scroll-state callback is fired by hand by casting the list itself, so the list class
		// must implement OnScrollListener; this is where it decides to load the next page. Idling
		// the main looper then runs what that posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Lets a request that changes nothing on screen come back. */
	static void settle() {
		// Half a second of wall-clock time while idleUntil keeps the main looper running, for
		// answers that leave nothing on screen to wait on.
		long end = System.currentTimeMillis() + 500;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}

	private static String url(ArticleGuideDetailActivity detail) {
		// ShadowWebView records the last URL passed to the view, which is what the screen asked to
		// show.
		return shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** The page as the WebView would fetch it. */
	static String get(String url) throws Exception {
		// Reads the whole response as UTF-8, so the Chinese text in the assertions compares
		// character for character.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
