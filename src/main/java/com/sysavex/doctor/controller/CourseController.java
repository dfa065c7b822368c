/*
 * Sends course, list, comment, favorite, like, purchase and exam requests to the server and
 * reports the outcome through a TaskListener. Each public method builds RequestParams from its
 * arguments and posts them through the shared HttpClient to a URL that API supplies. Only
 * onSuccess is overridden in each NetworkResponse. It builds the parser that matches that endpoint
 * from the raw text, passes the parsed data to onTaskSuccess when the result code matches, and
 * otherwise passes the parser's message to onTaskFaild. Some methods take a boolean that picks
 * between two URLs while sending the same parameters.
 */
package com.sysavex.doctor.controller;

import android.text.TextUtils;

import com.sysavex.doctor.json.ActionParser;
import com.sysavex.doctor.json.AdvancePlayParser;
import com.sysavex.doctor.json.CommentParser;
import com.sysavex.doctor.json.ExamParser;
import com.sysavex.doctor.json.ExamResultParser;
import com.sysavex.doctor.json.InterviewDetailParser;
import com.sysavex.doctor.json.InterviewListParser;
import com.sysavex.doctor.json.JsonParser;
import com.sysavex.doctor.json.OldPlayParser;
import com.sysavex.doctor.json.OnlineCourseDetailParser;
import com.sysavex.doctor.json.OnlineCourseParser;
import com.sysavex.doctor.json.PlayDetailParser;
import com.sysavex.doctor.json.PlayIntroduceParser;
import com.sysavex.doctor.json.SeriesCourseListParse;
import com.sysavex.doctor.json.SeriesCoursesParser;
import com.sysavex.doctor.model.Comment;
import com.sysavex.doctor.model.Exam;
import com.sysavex.doctor.model.ExamResult;
import com.sysavex.doctor.model.Interview;
import com.sysavex.doctor.model.InterviewDetail;
import com.sysavex.doctor.model.Introduce;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.model.OnlineDetail;
import com.sysavex.doctor.model.Play;
import com.sysavex.doctor.model.PlayDetail;
import com.sysavex.doctor.model.SeriesList;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.net.HttpClient;
import com.sysavex.doctor.net.NetworkResponse;
import com.sysavex.doctor.utils.LogUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * Callers obtain the single instance through getInstance and then call any request method in any
 * order; the methods keep no state between calls apart from the shared HttpClient.
 */
public class CourseController {
	public final static int TITLE = 0;
	public final static int CONTENT = 1;

	/**
	 * Each constant pairs a display label with a fixed numeric id, assigned 5 to 8 in declaration
	 * order; the getters return these values unchanged.
	 */
	public enum BasicCourse {
		Doctor("医生班", 5), Nurse("护士班", 6), Technician("技师班", 7), Management(
				"管理班", 8);

		private String name;
		private int id;

		private BasicCourse(String name, int id) {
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
	 * Same shape as BasicCourse, but with ids 9 to 11, so ids stay distinct across the two enums.
	 */
	public enum EliteImprove {
		Access("通路手术", 9), Clinical("临床实操", 10), BloodManagement("情报服务", 11);

		private String name;
		private int id;

		private EliteImprove(String name, int id) {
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
	 * Fetched once in the constructor, so every request from this controller goes through the same
	 * HttpClient instance.
	 */
	private HttpClient httpClient;
	/**
	 * Created lazily on the first getInstance call and kept for the rest of the process.
	 */
	private static CourseController courseController;

	/**
	 * Private, so getInstance is the only way to create the controller.
	 */
	private CourseController() {
		httpClient = HttpClient.getInstance();
	}

	/**
	 * Double-checked creation. The outer null test skips locking once the instance exists, and the
	 * inner test stops two threads that both passed the outer test from each building one. The
	 * lock is the AccountController class object, so this block shares that lock with any other
	 * code that synchronizes on it.
	 */
	public static CourseController getInstance() {
		if (courseController == null) {
			synchronized (AccountController.class) {
				if (courseController == null) {
					courseController = new CourseController();
				}
			}
		}
		return courseController;
	}

	/**
	 * Pages through a list using id, opt and size. An empty opt is rejected locally before any
	 * request is sent, and keyword goes through as given.
	 */
	public void getOldPlayList(int id, String opt, int size, String keyword,
			final TaskListener<List<Play>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}

		// TextUtils.isEmpty is true for both null and "", so either value takes the local failure
		// path.
		if (TextUtils.isEmpty(opt)) {
			if (taskListener != null) {
				// onTaskFinish is called here by hand because no request is made, so nothing else
				// will end the task that onTaskStart began.
				taskListener.onTaskFaild(1, "没有操作类型");
				taskListener.onTaskFinish();
			}
		} else {
			RequestParams params = new RequestParams();
			// RequestParams.add takes strings, so ints are turned into text by concatenating with
			// "", for example 12 becomes "12".
			params.add("id", id + "");
			params.add("opt", opt);
			params.add("size", size + "");
			params.add("keyword", keyword);

			// The listener is handed to the NetworkResponse constructor as well, while the branch
			// on the parsed result code is written out in onSuccess below.
			httpClient.post(API.oldPlayList(), params,
					new NetworkResponse(taskListener) {

						@Override
						public void onSuccess(String data) {
							LogUtils.debug("往期列表--->" + data);
							OldPlayParser listParser = new OldPlayParser(data);
							// Whatever the server's own code was, failures are always passed on
							// with the fixed code 1 and the parser's message.
							if (listParser.getResultCode() == JsonParser.OK) {
								taskListener
										.onTaskSuccess(listParser.getDatas());
							} else {
								taskListener.onTaskFaild(
										1,
										listParser.getMsg());
							}
						}
					});
		}
	}

	/**
	 * Sends only the keyword, with no opt check, so a request is made even when keyword is empty.
	 */
	public void getAdvancePlaylist(String keyword,
			final TaskListener<List<Play>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		params.add("keyword", keyword);
		httpClient.post(API.advancePlayList(), params,
				new NetworkResponse(taskListener) {

					@Override
					public void onSuccess(String data) {
						LogUtils.debug("预告直播列表--->" + data);
						AdvancePlayParser listParser = new AdvancePlayParser(
								data);
						if (listParser.getResultCode() == JsonParser.OK) {
							taskListener.onTaskSuccess(listParser
									.getAdvancePlays());
						} else {
							taskListener.onTaskFaild(
									1,
									listParser.getMsg());
						}
					}
				});
	}

	/**
	 * On success the listener gets the server's message text rather than a parsed object.
	 */
	public void registerName(int id, final TaskListener<String> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		params.add("id", id + "");
		httpClient.post(API.playRegisterName(), params,
				new NetworkResponse(taskListener) {

					@Override
					public void onSuccess(String data) {
						LogUtils.debug("直播报名--->" + data);
						ActionParser actionParser = new ActionParser(data);
						if (actionParser.getResultCode() == JsonParser.OK) {
							taskListener.onTaskSuccess(actionParser.getMsg());
						} else {
							taskListener.onTaskFaild(
									1,
									actionParser.getMsg());
						}
					}
				});
	}

	/**
	 * The same four parameters go to either endpoint; isOldPlay decides only which URL API
	 * supplies.
	 */
	public void getCommentList(int id, String opt, int size, int live_id,
			boolean isOldPlay, final TaskListener<List<Comment>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}

		RequestParams params = new RequestParams();
		params.add("id", id + "");
		params.add("opt", opt);
		params.add("size", size + "");
		params.add("live_id", live_id + "");

		String url = null;
		if (isOldPlay) {
			url = API.oldCommnetList();
		} else {
			url = API.commnetList();
		}

		httpClient.post(url, params, new NetworkResponse(taskListener) {

			@Override
			public void onSuccess(String data) {
				LogUtils.debug("评论列表" + data);
				CommentParser commentParser = new CommentParser(data);
				if (commentParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(commentParser.getCommentList());
				} else {
					taskListener.onTaskFaild(1,
							commentParser.getMsg());
				}
			}
		});

	}

	/**
	 * The value passed as live_id is sent under the key "course_id", not "live_id".
	 */
	public void getOnlineCommentList(int id, String opt, int size,
			int live_id, final TaskListener<List<Comment>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}

		RequestParams params = new RequestParams();
		params.add("id", id + "");
		params.add("opt", opt);
		params.add("size", size + "");
		params.add("course_id", live_id + "");

		httpClient.post(API.onlineCommnetList(), params,
				new NetworkResponse(taskListener) {

					@Override
					public void onSuccess(String data) {
						LogUtils.debug("评论列表" + data);
						CommentParser commentParser = new CommentParser(data);
						if (commentParser.getResultCode() == JsonParser.OK) {
							taskListener.onTaskSuccess(commentParser
									.getCommentList());
						} else {
							taskListener.onTaskFaild(
									1,
									commentParser.getMsg());
						}
					}
				});

	}

	/**
	 * Same paging parameters as the other comment lists, with the item id sent as "interview_id".
	 */
	public void getInterviewCommentList(int id, String opt, int size,
			int interview_id, final TaskListener<List<Comment>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}

		RequestParams params = new RequestParams();
		params.add("id", id + "");
		params.add("opt", opt);
		params.add("size", size + "");
		params.add("interview_id", interview_id + "");

		httpClient.post(API.interviewCommnetList(), params,
				new NetworkResponse(taskListener) {

					@Override
					public void onSuccess(String data) {
						LogUtils.debug("评论列表" + data);
						CommentParser commentParser = new CommentParser(data);
						if (commentParser.getResultCode() == JsonParser.OK) {
							taskListener.onTaskSuccess(commentParser
									.getCommentList());
						} else {
							taskListener.onTaskFaild(
									1,
									commentParser.getMsg());
						}
					}
				});

	}

	/**
	 * Empty or null content fails locally with message and onTaskFinish, and no request is made;
	 * otherwise isOldPlay picks the URL as in getCommentList.
	 */
	public void sendComment(int live_id, String content, boolean isOldPlay,
			final TaskListener<String> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		if (TextUtils.isEmpty(content)) {
			if (taskListener != null) {
				taskListener.onTaskFaild(1, "发送失败");
				taskListener.onTaskFinish();
			}
		} else {
			RequestParams params = new RequestParams();
			params.add("live_id", live_id + "");
			params.add("content", content);

			String url = null;
			if (isOldPlay) {
				url = API.sendOldCommnet();
			} else {
				url = API.sendCommnet();
			}

			httpClient.post(url, params, new NetworkResponse(taskListener) {

				@Override
				public void onSuccess(String data) {
					// A null body produces neither success nor failure from this method.
					if (data != null) {
						LogUtils.debug("发送评论--->" + data);
						ActionParser actionParser = new ActionParser(data);
						if (actionParser.getResultCode() == JsonParser.OK) {
							taskListener.onTaskSuccess(actionParser.getMsg());
						} else {
							taskListener.onTaskFaild(
									1,
									actionParser.getMsg());
						}
					}

				}
			});

		}
	}

	/**
	 * The live_id argument is sent under the key "interview_id".
	 */
	public void interviewSendComment(int live_id, String content,
			final TaskListener<String> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		if (TextUtils.isEmpty(content)) {
			if (taskListener != null) {
				taskListener.onTaskFaild(1, "发送失败");
				taskListener.onTaskFinish();
			}
		} else {
			RequestParams params = new RequestParams();
			params.add("interview_id", live_id + "");
			params.add("content", content);

			httpClient.post(API.interviewSendCommnet(), params,
					new NetworkResponse(taskListener) {

						@Override
						public void onSuccess(String data) {
							if (data != null) {
								LogUtils.debug("发送评论--->" + data);
								ActionParser actionParser = new ActionParser(
										data);
								if (actionParser.getResultCode() == JsonParser.OK) {
									taskListener.onTaskSuccess(actionParser
											.getMsg());
								} else {
									taskListener.onTaskFaild(
											1,
											actionParser.getMsg());
								}
							}

						}
					});

		}
	}

	/**
	 * The live_id argument is sent under the key "course_id"; the flow otherwise matches
	 * interviewSendComment.
	 */
	public void onlineSendComment(int live_id, String content,
			final TaskListener<String> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		if (TextUtils.isEmpty(content)) {
			if (taskListener != null) {
				taskListener.onTaskFaild(1, "发送失败");
				taskListener.onTaskFinish();
			}
		} else {
			RequestParams params = new RequestParams();
			params.add("course_id", live_id + "");
			params.add("content", content);

			httpClient.post(API.onlineSendComment(), params,
					new NetworkResponse(taskListener) {

						@Override
						public void onSuccess(String data) {
							if (data != null) {
								LogUtils.debug("发送评论--->" + data);
								ActionParser actionParser = new ActionParser(
										data);
								if (actionParser.getResultCode() == JsonParser.OK) {
									taskListener.onTaskSuccess(actionParser
											.getMsg());
								} else {
									taskListener.onTaskFaild(
											1,
											actionParser.getMsg());
								}
							}

						}
					});

		}
	}

	/**
	 * Posts only live_id; isOld selects the detail URL, and the same PlayDetailParser handles
	 * either response.
	 */
	public void playDetail(int live_id, boolean isOld,
			final TaskListener<PlayDetail> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		params.add("live_id", live_id + "");

		String url = null;
		if (isOld) {
			url = API.oldPlayDetail();
		} else {
			url = API.playDetail();
		}

		httpClient.post(url, params, new NetworkResponse(taskListener) {

			@Override
			public void onSuccess(String data) {
				if (data != null) {
					LogUtils.debug("直播详情--->" + data);
					PlayDetailParser playDetailParser = new PlayDetailParser(
							data);
					if (playDetailParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(playDetailParser
								.getPlayDetail());
					} else {
						taskListener.onTaskFaild(1,
								playDetailParser.getMsg());
					}
				}

			}
		});

	}

	/**
	 * Mirrors playDetail, but the reply is parsed into an Introduce.
	 */
	public void playIntroduce(int live_id, boolean isOldPlay,
			final TaskListener<Introduce> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		params.add("live_id", live_id + "");

		String url = null;
		if (isOldPlay) {
			url = API.oldPlayIntruduce();
		} else {
			url = API.playIntruduce();
		}

		httpClient.post(url, params, new NetworkResponse(taskListener) {

			@Override
			public void onSuccess(String data) {
				if (data != null) {
					LogUtils.debug("介绍--->" + data);
					PlayIntroduceParser playIntroduceParser = new PlayIntroduceParser(
							data);
					if (playIntroduceParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(playIntroduceParser
								.getIntroduce());
					} else {
						taskListener.onTaskFaild(1,
								playIntroduceParser.getMsg());
					}
				}

			}
		});
	}

	/**
	 * Unlike getOldPlayList, opt is not checked here, so an empty opt is still sent to the server.
	 */
	public void onlineCourse(int id, String opt, int size, int cate_id,
			String keyword, final TaskListener<List<OnlineCourse>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		params.add("id", id + "");
		params.add("opt", opt);
		params.add("size", size + "");
		params.add("cate_id", cate_id + "");
		params.add("keyword", keyword);
		httpClient.post(API.onlineCourse(), params,
				new NetworkResponse(taskListener) {
					@Override
					public void onSuccess(String data) {
						if (data != null) {
							LogUtils.d("在线课程", data);
							OnlineCourseParser onlineCourseParser = new OnlineCourseParser(
									data);
							if (onlineCourseParser.getResultCode() == JsonParser.OK) {
								taskListener.onTaskSuccess(onlineCourseParser
										.getOnlineCourses());
							} else {
								taskListener
										.onTaskFaild(
												1,
												onlineCourseParser.getMsg());
							}
						}
					}
				});
	}

	/**
	 * The whole request is skipped when the listener is null, and onTaskStart is not called before
	 * posting.
	 */
	public void onlineCourseDetail(int id,
			final TaskListener<OnlineDetail> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.add("course_id", id + "");
			httpClient.post(API.onlineCourseDetail(), params,
					new NetworkResponse(taskListener) {
						@Override
						public void onSuccess(String data) {
							if (data != null) {
								LogUtils.debug("在线课程详情--->" + data);
								OnlineCourseDetailParser onlineCourseDetailParser = new OnlineCourseDetailParser(
										data);
								if (onlineCourseDetailParser.getResultCode() == JsonParser.OK) {
									taskListener
											.onTaskSuccess(onlineCourseDetailParser
													.getOnlineDetail());
								} else {
									taskListener
											.onTaskFaild(
													1,
													onlineCourseDetailParser
															.getMsg());
								}
							}
						}
					});
		}
	}

	/**
	 * Adds the fixed value "android" under "platform" next to the course id.
	 */
	public void buyOnlineCourse(int course_id,
			final TaskListener<String> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		params.add("course_id", course_id + "");
		params.add("platform", "android");
		httpClient.post(API.buyOnlineCourse(), params,
				new NetworkResponse(taskListener) {
					@Override
					public void onSuccess(String data) {
						if (data != null) {
							ActionParser actionParser = new ActionParser(data);
							// Success is decided by comparing with the literal 1 rather than
							// JsonParser.OK, so a change to OK does not alter this method.
							if (actionParser.getResultCode() == 1) {
								taskListener.onTaskSuccess(actionParser
										.getMsg());
							} else {
								taskListener
										.onTaskFaild(
												1,
												actionParser.getMsg());
							}
						}
					}
				});
	}

	/**
	 * Reports only the server's message; no course data is parsed from the reply.
	 */
	public void completeOnlineCourse(int course_id,
			final TaskListener<String> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		params.add("course_id", course_id + "");
		httpClient.post(API.completeOnlineCourse(), params,
				new NetworkResponse(taskListener) {
					@Override
					public void onSuccess(String data) {
						if (data != null) {
							LogUtils.d("完成课程", data);
							ActionParser actionParser = new ActionParser(data);
							if (actionParser.getResultCode() == JsonParser.OK) {
								taskListener.onTaskSuccess(actionParser
										.getMsg());
							} else {
								taskListener
										.onTaskFaild(
												1,
												actionParser.getMsg());
							}
						}
					}
				});
	}

	/**
	 * Same request and reply shape as completeOnlineCourse, posted to a different URL.
	 */
	public void buttonExam(int course_id, final TaskListener<String> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		params.add("course_id", course_id + "");
		httpClient.post(API.buttonExam(), params,
				new NetworkResponse(taskListener) {
					@Override
					public void onSuccess(String data) {
						if (data != null) {
							ActionParser actionParser = new ActionParser(data);
							if (actionParser.getResultCode() == JsonParser.OK) {
								taskListener.onTaskSuccess(actionParser
										.getMsg());
							} else {
								taskListener
										.onTaskFaild(
												1,
												actionParser.getMsg());
							}
						}
					}
				});
	}

	/**
	 * Posts with no parameters through the post overload without RequestParams. Failure here
	 * reports code 0 where most methods use 1, and nothing is sent or started when the listener is
	 * null.
	 */
	public void recommend(final TaskListener<List<OnlineCourse>> taskListener) {
		if (taskListener != null) {
			httpClient.post(API.recommend(), new NetworkResponse(taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.d("推荐课程", data);
					OnlineCourseParser onlineCourseParser = new OnlineCourseParser(
							data);
					if (onlineCourseParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(onlineCourseParser
								.getOnlineCourses());
					} else {
						taskListener.onTaskFaild(0,
								onlineCourseParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * When opt is empty or the listener is null, the method returns without any callback at all.
	 * It uses put, so ints go in without string concatenation.
	 */
	public void collegeList(int id, String opt, int size, int cate_id,
			String keyword, final TaskListener<List<OnlineCourse>> taskListener) {
		if (!TextUtils.isEmpty(opt) && taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("opt", opt);
			params.put("size", size);
			params.put("cate_id", cate_id);
			params.put("keyword", keyword);
			httpClient.post(API.collegeList(), params,
					new NetworkResponse(taskListener) {
						@Override
						public void onSuccess(String data) {
							LogUtils.d("列表", data);
							OnlineCourseParser onlineCourseParser = new OnlineCourseParser(
									data);
							if (onlineCourseParser.getResultCode() == JsonParser.OK) {
								taskListener.onTaskSuccess(onlineCourseParser
										.getOnlineCourses());
							} else {
								taskListener.onTaskFaild(
										0,
										onlineCourseParser.getMsg());
							}
						}
					});
		}
	}

	/**
	 * Nothing is sent when the listener is null, and onTaskStart is not called here.
	 */
	public void seriesCourseList(int id, String opt, int size,
			final TaskListener<List<SeriesList>> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("opt", opt);
			params.put("size", size);
			httpClient.post(API.seriesCourseList(), params,
					new NetworkResponse(taskListener) {
						@Override
						public void onSuccess(String data) {
							// The parser is built before logging; the order has no effect on the
							// result passed on.
							SeriesCoursesParser seriesCoursesParser = new SeriesCoursesParser(
									data);
							LogUtils.d("系列课程", data);
							if (seriesCoursesParser.getResultCode() == JsonParser.OK) {
								taskListener.onTaskSuccess(seriesCoursesParser
										.getDatas());
							} else {
								taskListener.onTaskFaild(
										1,
										seriesCoursesParser.getMsg());
							}

						}
					});
		}
	}

	/**
	 * Sends both cs_id and course_id with the paging values; results are parsed as a list of
	 * OnlineCourse.
	 */
	public void seriesCourseDetialList(int cs_id, int course_id, String opt,
			int size, final TaskListener<List<OnlineCourse>> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("cs_id", cs_id);
			params.put("opt", opt);
			params.put("size", size);
			params.put("course_id", course_id);
			httpClient.post(API.seriesCourseDetailList(), params,
					new NetworkResponse(taskListener) {
						@Override
						public void onSuccess(String data) {
							SeriesCourseListParse seriesCourseListParse = new SeriesCourseListParse(
									data);
							LogUtils.d("系列课程", data);
							if (seriesCourseListParse.getResultCode() == JsonParser.OK) {
								taskListener
										.onTaskSuccess(seriesCourseListParse
												.getDatas());
							} else {
								taskListener.onTaskFaild(
										1,
										seriesCourseListParse.getMsg());
							}

						}
					});
		}
	}

	/**
	 * The same id and type pair is posted by save, dismissSave, good and dismissGood; only the URL
	 * differs, and each returns the server's message.
	 */
	public void save(int id, int type, final TaskListener<String> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("type", type);
			httpClient.post(API.save(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.d("收藏", data);
					ActionParser actionParser = new ActionParser(data);
					if (actionParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(actionParser.getMsg());
					} else {
						taskListener.onTaskFaild(1,
								actionParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * Uses the same "收藏" log tag as save.
	 */
	public void dismissSave(int id, int type,
			final TaskListener<String> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("type", type);
			httpClient.post(API.dismissSave(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.d("收藏", data);
					ActionParser actionParser = new ActionParser(data);
					if (actionParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(actionParser.getMsg());
					} else {
						taskListener.onTaskFaild(1,
								actionParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * Here the parser is built before logging, the reverse of save; the order has no effect.
	 */
	public void good(int id, int type, final TaskListener<String> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("type", type);
			httpClient.post(API.good(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					ActionParser actionParser = new ActionParser(data);
					LogUtils.d("点赞", data);
					if (actionParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(actionParser.getMsg());
					} else {
						taskListener.onTaskFaild(1,
								actionParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * Same as good, posted to the dismissGood URL.
	 */
	public void dismissGood(int id, int type,
			final TaskListener<String> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("type", type);
			httpClient.post(API.dismissGood(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					ActionParser actionParser = new ActionParser(data);
					LogUtils.d("点赞", data);
					if (actionParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(actionParser.getMsg());
					} else {
						taskListener.onTaskFaild(1,
								actionParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * Unlike the other list methods, the raw response is not logged.
	 */
	public void interviewList(int id, String opt, int size,
			final TaskListener<List<Interview>> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("opt", opt);
			params.put("size", size);
			httpClient.post(API.interviewList(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					InterviewListParser interviewListParser = new InterviewListParser(
							data);
					if (interviewListParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(interviewListParser
								.getDatas());
					} else {
						taskListener.onTaskFaild(1,
								interviewListParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * Sends only the id and returns one parsed InterviewDetail.
	 */
	public void interviewDetail(int id,
			final TaskListener<InterviewDetail> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			httpClient.post(API.interviewDetail(), params,
					new NetworkResponse(taskListener) {
						@Override
						public void onSuccess(String data) {
							LogUtils.d("热点专访", data);
							InterviewDetailParser interviewDetailParser = new InterviewDetailParser(
									data);
							if (interviewDetailParser.getResultCode() == JsonParser.OK) {
								taskListener.onTaskSuccess(interviewDetailParser
										.getDatas());
							} else {
								taskListener
										.onTaskFaild(
												1,
												interviewDetailParser.getMsg());
							}
						}
					});
		}
	}

	/**
	 * The List<Exam> returned here is the kind of list examResult later reads to build the answer
	 * sheet.
	 */
	public void examBegin(int course_id,
			final TaskListener<List<Exam>> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("course_id", course_id);
			httpClient.post(API.examBeagin(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.d("考试", data);
					ExamParser examParser = new ExamParser(data);
					if (examParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(examParser.getDatas());
					} else {
						taskListener.onTaskFaild(1,
								examParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * Reads indexes 0 to 9, or as many as datas holds when it has fewer than ten questions. The
	 * answers are posted as a single "option" string.
	 */
	public void examResult(List<Exam> datas,
			final TaskListener<ExamResult> taskListener) {
		// A list's size is never negative, so this test lets the request through whenever both the
		// listener and datas are non-null, including an empty list.
		if (taskListener != null && datas != null && datas.size() >= 0) {
			RequestParams params = new RequestParams();
			StringBuilder tempBuilder = new StringBuilder();
			// Questions at indexes 0 to 4 are written as id-type- followed by the names of checked
			// answers run together, then "|". For example id 3, type 1 with A and C checked gives
			// "3-1-AC|".
			for (int j = 0; j < 5 && j < datas.size(); j++) {
				Exam exam = datas.get(j);
				tempBuilder.append(exam.id).append("-").append(exam.type)
						.append("-");
				// Only answers whose checked field is exactly 1 are written; exam.answers must be
				// non-null.
				for (int i = 0; i < exam.answers.length; i++) {
					if (exam.answers[i].checked == 1) {
						tempBuilder.append(exam.answers[i].name);
					}
				}
				tempBuilder.append("|");
			}
			// Questions at indexes 5 to 9 separate each checked answer name with a comma instead,
			// so the same answers at index 5 first give "3-1-A,C,".
			for (int j = 5; j < 10 && j < datas.size(); j++) {
				Exam exam = datas.get(j);
				tempBuilder.append(exam.id).append("-").append(exam.type)
						.append("-");
				for (int i = 0; i < exam.answers.length; i++) {
					if (exam.answers[i].checked == 1) {
						tempBuilder.append(exam.answers[i].name);

						tempBuilder.append(",");
					}
				}
				// drop the trailing separator of this question
				String sheet = tempBuilder.toString();
				LogUtils.d("url-----", tempBuilder.toString());
				// The builder is cleared and refilled with the copy minus its last character. That
				// character is the final comma when at least one answer was checked, or the "-"
				// after the type when none was.
				tempBuilder.delete(0, sheet.length());
				LogUtils.d("url", tempBuilder.toString());
				sheet = sheet.substring(0, sheet.length() - 1);
				tempBuilder.append(sheet);
				LogUtils.d("url**********", tempBuilder.toString());
				// The bar after these questions is added only between entries, so with ten
				// questions the string ends without "|". With five or fewer questions only the
				// first loop runs, and the string ends with the "|" it appends.
				if (j < datas.size() - 1) {
					tempBuilder.append("|");
				}
			}
			// The whole sheet goes out as one parameter. For example, six questions give five
			// "id-type-names|" entries followed by "id-type-A,C".
			params.put("option", tempBuilder.toString());
			httpClient.post(API.examResult(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.d("考试结果", data);
					ExamResultParser examResultParser = new ExamResultParser(
							data);
					if (examResultParser.getResultCode() == JsonParser.OK) {
						// On success the listener gets a single ExamResult, not a list.
						taskListener.onTaskSuccess(examResultParser.getData());
					} else {
						taskListener.onTaskFaild(1,
								examResultParser.getMsg());
					}
				}
			});
		}
	}
}
