/*
 * Displays a news, guide or literature detail page in a WebView. onCreate maps the "type" extra
 * (3, 4 or 5, default 5) to a title. It builds the target url from an API base plus the "id"
 * extra, and appends the logged-in user's token for types 4 and 5. News uses the "url" extra
 * directly when one is given. The page is loaded in onResume, and onPause blanks and reloads the
 * view, so each return to the foreground loads url again.
 */
package com.sysavex.doctor.ui.consultation;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.LogUtils;

/**
 * 咨询详情
 */
public class ArticleGuideDetailActivity extends BaseActivity {

	private WebView webView;
	//  3新闻  4指南  5文献
	private int type;
	private int id;
	private String mUrl;

	/**
	 * Stays null when type is not 3, 4 or 5, and onResume passes it to loadUrl unchanged.
	 */
	String url = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_detail);
		type = getIntent().getIntExtra("type", 5);
		id = getIntent().getIntExtra("id", -1);
		mUrl = getIntent().getStringExtra("url");

		if (type == 3) {
			setTitle("新闻详情");
		} else if (type == 4) {
			setTitle("指南详情");
		} else if (type == 5) {
			setTitle("文献详情");
		}

		//WebView 时 软件盘会突出内容，防止这中现象发生
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		webView = (WebView) findViewById(R.id.webView);

		// 开启 DOM storage API 功能
		WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);

		// Shows the progress dialog for every page load the WebView reports starting, and hides it
		// when that load finishes.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgress();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress("正在加载中...");
			}
		});
		if (type == 3) {
			if (TextUtils.isEmpty(mUrl)) {
				url = API.newDetail2() + "id=" + id;
			} else {
				url = mUrl;
			}
		} else if (type == 4) {
			// Guide and literature urls carry the token as atk only when a user is logged in.
			// Without a user, the url carries only the id.
			url = API.guideDetail2() + "id=" + id;
			User user = AccountController.getInstance().getCurrentLoginUser();
			if (user != null) {
				String atk = user.token;
				url += "&atk=" + atk;
			}
		} else if (type == 5) {
			url = API.articleDetail2() + "id=" + id;
			User user = AccountController.getInstance().getCurrentLoginUser();
			if (user != null) {
				String atk = user.token;
				url += "&atk=" + atk;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			// Navigates away from the loaded page while paused. onResume then loads url again from
			// scratch.
			webView.loadUrl("");
			webView.reload();
		}
		LogUtils.d("测试", "pause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
		LogUtils.d("测试", "destyory");
	}

	@Override
	public void onTitleBackPressed() {
		super.onTitleBackPressed();
		LogUtils.d("测试", "back");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("测试", "resume");
		// Loading here rather than in onCreate means the first load and every load after a pause
		// take the same path.
		webView.loadUrl(url);
	}
}
