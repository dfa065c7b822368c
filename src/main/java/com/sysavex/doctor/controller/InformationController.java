/*
 * Sends the information-section requests (banner, news list, literature, guide list and article
 * list) through the shared HttpClient and turns each answer into a model list with the matching
 * parser. Each method calls onTaskStart when a listener is given, posts its form params, and in
 * onSuccess passes either the parsed list to onTaskSuccess or the parser's message to onTaskFaild.
 * The same listener is also handed to the NetworkResponse of each request. The class is a lazily
 * created single instance.
 */
package com.sysavex.doctor.controller;

import com.sysavex.doctor.json.ArticleParser;
import com.sysavex.doctor.json.BannerParser;
import com.sysavex.doctor.json.GuideParser;
import com.sysavex.doctor.json.JsonParser;
import com.sysavex.doctor.json.LiteratureParser;
import com.sysavex.doctor.json.NewsParser;
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.model.Banner;
import com.sysavex.doctor.model.News;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.net.HttpClient;
import com.sysavex.doctor.net.NetworkResponse;
import com.sysavex.doctor.utils.LogUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * Banner, news, literature and guide requests. As in the other controllers, a response counts as
 * success only when its parser reports result code 1; otherwise the server message goes to
 * onTaskFaild with code 1.
 */
public class InformationController {

	/**
	 * Guide categories. The declaration order is the order of the tabs in GuidesFragment; getId()
	 * is the cate_id sent with the guide list request.
	 */
	public enum InformationCategory {
		/**
		 * getName() gives the Chinese display name; ids run 1 to 4 in declaration order, e.g.
		 * KidneyTransplant has id 3, sent as cate_id "3".
		 */
		HemoDialysis("血液透析", 1), PeritonealDialysis("腹膜透析", 2), KidneyTransplant(
				"肾脏移植", 3), ChronicKidneyDisease("慢性肾病", 4);

		private String name;
		private int id;

		private InformationCategory(String name, int id) {
			this.name = name;
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

	}

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static InformationController informationController;

	/**
	 * Its post adds the stored auth params to every request sent from here, unless a param of the
	 * same key is already set.
	 */
	private HttpClient httpClient;

	private InformationController() {
		httpClient = HttpClient.getInstance();
	}

	/**
	 * The outer null check skips locking once the instance exists; the inner check stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static InformationController getInstance() {
		if (informationController == null) {
			synchronized (AccountController.class) {
				if (informationController == null) {
					informationController = new InformationController();
				}
			}
		}
		return informationController;
	}

	/**
	 * 首页广告栏
	 */
	public void loadBanner(final TaskListener<List<Banner>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		// This overload posts an empty RequestParams, so only the auth params added by HttpClient
		// are sent.
		httpClient.post(API.getBanner(), new NetworkResponse(taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.d("banner", data);
				BannerParser bannerParser = new BannerParser(data);
				// Only the OK result code yields the list; any other code sends the parser's msg
				// with error code 1.
				if (bannerParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(bannerParser.getBannerList());
				} else {
					taskListener.onTaskFaild(1, bannerParser.getMsg());
				}
			}
		});
	}

	/**
	 * 新闻列表. The cursor is sent as aid, the key NewsParser reads the news id from.
	 */
	public void loadNewsList(int aid, String opt, int size, String keyword,
			final TaskListener<List<News>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		// The int cursor is sent as its decimal text, e.g. 25 becomes "25"; opt, size and keyword
		// go through unchanged.
		params.add("aid", aid + "");
		params.add("opt", opt);
		params.add("size", size + "");
		params.add("keyword", keyword);
		httpClient.post(API.getNewsList(), params, new NetworkResponse(taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.d("新闻列表", data);
				NewsParser newsParser = new NewsParser(data);
				if (newsParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(newsParser.getNewsList());
				} else {
					taskListener.onTaskFaild(1, newsParser.getMsg());
				}
			}
		});
	}

	/**
	 * 首页指南和文献
	 */
	public void loadLiterature(final TaskListener<List<Article>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		// No request params besides the auth params; the answer holds the articles shown on the
		// home page.
		httpClient.post(API.getiteratureGuide(), new NetworkResponse(taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.d("指南文献", data);
				LiteratureParser literatureParser = new LiteratureParser(data);
				if (literatureParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(literatureParser.getArticles());
				} else {
					taskListener.onTaskFaild(1, literatureParser.getMsg());
				}
			}
		});
	}

	/**
	 * 指南列表. categoryId is an InformationCategory id, or "0" for all categories.
	 */
	public void getGuideList(String categoryId, int id, String opt, int size,
			String keyword, final TaskListener<List<Article>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		// categoryId is sent as given, e.g. "2" for PeritonealDialysis or "0" for every category;
		// id is sent separately as its decimal text.
		params.add("cate_id", categoryId);
		params.add("id", id + "");
		params.add("opt", opt);
		params.add("size", size + "");
		params.add("keyword", keyword);
		httpClient.post(API.getGuideList(), params, new NetworkResponse(taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.d("指南列表", data);
				// Guide answers are read with GuideParser, while getArticleList reads its answers
				// with ArticleParser, though both give Article lists.
				GuideParser guideParser = new GuideParser(data);
				if (guideParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(guideParser.getGuides());
				} else {
					taskListener.onTaskFaild(1, guideParser.getMsg());
				}
			}
		});
	}

	/**
	 * 文献列表
	 */
	public void getArticleList(int id, String opt, int size, String keyword,
			final TaskListener<List<Article>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		// The same params as getGuideList, without cate_id.
		RequestParams params = new RequestParams();
		params.add("id", id + "");
		params.add("opt", opt);
		params.add("size", size + "");
		params.add("keyword", keyword);
		httpClient.post(API.getLiteratureList(), params, new NetworkResponse(taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.d("文献列表", data);
				ArticleParser articleParser = new ArticleParser(data);
				if (articleParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(articleParser.getArticles());
				} else {
					taskListener.onTaskFaild(1, articleParser.getMsg());
				}
			}
		});
	}

}
