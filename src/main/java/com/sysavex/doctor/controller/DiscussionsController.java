/*
 * Lazily created singleton that sends post and comment requests through the shared HttpClient.
 * Each call builds RequestParams, posts to an API endpoint, and then parses the JSON with a
 * matching parser in the NetworkResponse success callback. A JsonParser.OK result passes the
 * parsed value to the TaskListener, and any other result reports code 1 with the server message.
 * Publishing takes two steps: sendPost returns the new post id, and uploadPostImage then uses it
 * to attach images one by one on a background thread.
 */
package com.sysavex.doctor.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sysavex.doctor.json.ActionParser;
import com.sysavex.doctor.json.CommentParser;
import com.sysavex.doctor.json.JsonParser;
import com.sysavex.doctor.json.PostDetailParser;
import com.sysavex.doctor.json.PostParser;
import com.sysavex.doctor.model.Comment;
import com.sysavex.doctor.model.PostDetail;
import com.sysavex.doctor.model.PostImage;
import com.sysavex.doctor.model.PostList;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.net.HttpClient;
import com.sysavex.doctor.net.NetworkResponse;
import com.sysavex.doctor.utils.FileUpLoadUtil;
import com.sysavex.doctor.utils.LogUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

public class DiscussionsController {

	private static DiscussionsController discussionsController;

	private HttpClient httpClient = HttpClient.getInstance();

	/**
	 * Double-checked locking: the synchronized block runs only while no instance exists, and the
	 * second check stops two threads from each creating one.
	 */
	public static DiscussionsController getInstance() {
		if (discussionsController == null) {
			synchronized (DiscussionsController.class) {
				if (discussionsController == null) {
					discussionsController = new DiscussionsController();
				}
			}
		}
		return discussionsController;
	}

	/**
	 * 发布状态
	 * 
	 * @param title
	 * @param description
	 * @param taskListener
	 */
	public void sendPost(final String title, String description,
			final TaskListener<String> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}

		// An empty title or description fails locally with code 1 and finishes the task without
		// sending any request.
		if (TextUtils.isEmpty(title)) {
			if (taskListener != null) {
				taskListener.onTaskFaild(1, "请输入标题!");
				taskListener.onTaskFinish();
			}
		} else if (TextUtils.isEmpty(description)) {
			if (taskListener != null) {
				taskListener.onTaskFaild(1, "请输入问题描述!");
				taskListener.onTaskFinish();
			}
		} else {
			RequestParams params = new RequestParams();
			params.add("title", title);
			params.add("descriptions", description);

			httpClient.post(API.sendPost(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.debug(data);
					ActionParser actionParser = new ActionParser(data);

					if (actionParser.getResultCode() == JsonParser.OK) {
						// On success the listener gets the new post id, which is the value
						// uploadPostImage expects.
						taskListener.onTaskSuccess(actionParser.getPosts_id());

					} else {
						taskListener
								.onTaskFaild(1, actionParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param posts_id
	 * @param datas
	 * @param taskListener
	 */
	public void uploadPostImage(final String posts_id,final List<PostImage> datas,
			final TaskListener<String> taskListener) {
		// Unlike the other methods, this one uses the listener without a null check, so the
		// listener must be non-null; datas must be non-null too.
		taskListener.onTaskStart();
		if (datas.size() == 0) {// 没有添加任何图片，默认发表成功
			taskListener.onTaskSuccess("发表成功");
			taskListener.onTaskFinish();
		} else {
			// The handler is bound to the main looper, so every listener callback runs on the UI
			// thread rather than the upload thread.
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 上传成功总数
					int success = 0;
					for (PostImage postImage : datas) {
						// Uploads run one after another and block this thread; the post id travels
						// as a query parameter on the upload URL.
						final String data = FileUpLoadUtil.uploadFile(new File(postImage.img), API.upLoadImage() + "?posts_id=" + posts_id);
						LogUtils.debug("上传图片的data"+data);
						final ActionParser actionParser = new ActionParser(data);
						if (actionParser.getResultCode() == JsonParser.OK) {
							success++;
						}else{
							// Each failed image reports its own server message, so the listener
							// can receive several failures before the final summary.
							handler.post(new Runnable() {								
								@Override
								public void run() {
									taskListener.onTaskFaild(1,actionParser.getMsg());
								}
							});
						}
					}
					// Either branch finishes the task. For example, 3 images with 1 success give
					// finalfail 2 and a message that 2 images failed.
					if (success == datas.size()) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								taskListener.onTaskSuccess("发表成功");
								taskListener.onTaskFinish();
							}
						});
					}else{
						final int finalfail=datas.size()-success;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								taskListener.onTaskFaild(1, "有"+finalfail+"张图片上传失败，请重试");
								taskListener.onTaskFinish();
							}
						});
					}
				}
			}).start(); 
		}
	}

	/**
	 * 帖子列表 keyword
	 * */
	public void postList(int posts_id, String opt, int size, String keyword,
			TaskListener<List<PostList>> taskListener) {
		// With a null listener no request is sent at all; unlike sendPost, this method never calls
		// onTaskStart.
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("posts_id", posts_id);
			params.put("opt", opt);
			params.put("size", size);
			params.put("keyword", keyword);
			httpClient.post(API.postList(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.d("帖子列表", data);
					PostParser postParser = new PostParser(data);
					if (postParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(postParser.getDatas());
					} else {
						taskListener.onTaskFaild(1, postParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 帖子详情
	 * */
	public void postDetail(int post_id,
			TaskListener<PostDetail> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("posts_id", post_id);
			httpClient.post(API.postDetail(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.d("帖子详情", data);
					PostDetailParser postParser = new PostDetailParser(data);
					if (postParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(postParser.getPostDetail());
					} else {
						taskListener.onTaskFaild(1, postParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 评论列表
	 * */
	public void postCommentList(int id, String opt, int size, int posts_id,
			TaskListener<List<Comment>> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			// The comment request sends posts_id to name the post, plus id together with opt and
			// size.
			params.put("posts_id", posts_id);
			params.put("id", id);
			params.put("opt", opt);
			params.put("size", size);
			httpClient.post(API.postCommentList(), params,
					new NetworkResponse(taskListener) {
						@Override
						public void onSuccess(String data) {
							LogUtils.d("评论", data);
							CommentParser commentParser = new CommentParser(data);
							if (commentParser.getResultCode() == JsonParser.OK) {
								taskListener.onTaskSuccess(commentParser
										.getCommentList());
							} else {
								taskListener.onTaskFaild(1,
										commentParser.getMsg());
							}
						}
					});
		}
	}

	/**
	 * 发送评论
	 * */
	public void postSendComment(int posts_id, String content,
			TaskListener<String> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.put("posts_id", posts_id);
			params.put("content", content);
			httpClient.post(API.postSendComment(), params,
					new NetworkResponse(taskListener) {
						@Override
						public void onSuccess(String data) {
							LogUtils.d("评论", data);
							ActionParser actionParser = new ActionParser(data);
							if (actionParser.getResultCode() == JsonParser.OK) {
								// Success yields the server message rather than a created id.
								taskListener.onTaskSuccess(actionParser
										.getMsg());
							} else {
								taskListener.onTaskFaild(1,
										actionParser.getMsg());
							}
						}
					});
		}
	}

	/**
	 * 我的帖子
	 * */
	public void myPost(int posts_id, String opt, String size,
			TaskListener<List<PostList>> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			// The posts_id argument is sent under the key id, and size is sent as a string here.
			params.put("id", posts_id);
			params.put("opt", opt);
			params.put("size", size);
			httpClient.post(API.MyPost(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.d("我的帖子--->", data);
					PostParser postParser = new PostParser(data);
					if (postParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(postParser.getDatas());
					} else {
						taskListener.onTaskFaild(1, postParser.getMsg());
					}
				}
			});
		}
	}

}
