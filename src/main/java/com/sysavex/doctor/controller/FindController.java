/*
 * Lazily created singleton that issues job, company, lecturer and training lookups over the shared
 * HttpClient. Every method calls onTaskStart when a listener is given, builds RequestParams and
 * posts to an API endpoint. The NetworkResponse success callback then parses the JSON with the
 * matching parser: a JsonParser.OK result delivers the parsed list or detail to the listener, and
 * any other result reports code 1 with the server message. List calls fix the page size at 10 and
 * send an id and opt along with it.
 */
package com.sysavex.doctor.controller;

import android.text.TextUtils;

import com.sysavex.doctor.json.BaseLecturerParser;
import com.sysavex.doctor.json.CompanyParser;
import com.sysavex.doctor.json.JobDetailParser;
import com.sysavex.doctor.json.JobParser;
import com.sysavex.doctor.json.JsonParser;
import com.sysavex.doctor.json.LeaturerParser;
import com.sysavex.doctor.json.TrainDetailParser;
import com.sysavex.doctor.json.TrainParser;
import com.sysavex.doctor.model.BaseLecturer;
import com.sysavex.doctor.model.Company;
import com.sysavex.doctor.model.Job;
import com.sysavex.doctor.model.Lecturer;
import com.sysavex.doctor.model.Train;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.net.HttpClient;
import com.sysavex.doctor.net.NetworkResponse;
import com.sysavex.doctor.utils.LogUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FindController {

	private static FindController findController;

	private HttpClient httpClient = HttpClient.getInstance();

	/**
	 * Double-checked creation: the inner check inside the synchronized block keeps two racing
	 * threads from building two instances.
	 */
	public static FindController getInstance() {
		if (findController == null) {
			synchronized (AccountController.class) {
				if (findController == null) {
					findController = new FindController();
				}
			}
		}
		return findController;
	}

	/**
	 * 获取招聘列表
	 * */
	public void getJobList(final String jid, final String opt,
			final String keyword, final TaskListener<List<Job>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		params.add("jid", jid);
		params.add("opt", opt);
		// The page size is hard-coded, so callers cannot change it.
		params.add("size", "10");
		params.add("keyword", keyword);
		// The anonymous NetworkResponse captures taskListener, which is why the parameter is
		// final.
		httpClient.post(API.getJob(), params, new NetworkResponse(taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.debug("获取到工作的列表" + data);
				JobParser jobParser = new JobParser(data);
				if (jobParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(jobParser.getJob());
				} else {
					taskListener.onTaskFaild(1, jobParser.getMsg());
				}
			}
		});
	}

	/**
	 * 获取招聘详情
	 * */
	public void getJobDetail(final String jid,
			final TaskListener<Job> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}

		// An empty jid fails locally with code 1 and finishes the task before any request is made.
		if (TextUtils.isEmpty(jid)) {
			if (taskListener != null) {
				taskListener.onTaskFaild(1, "jobID不能为空");
				taskListener.onTaskFinish();
			}
		} else {
			RequestParams params = new RequestParams();
			params.add("jid", jid);
			httpClient.post(API.jobDetail(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.debug("获取到职位的详情" + data);
					JobDetailParser jobDetailParser = new JobDetailParser(data);
					if (jobDetailParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(jobDetailParser
								.getJobDetail());
					} else {
						taskListener.onTaskFaild(1, jobDetailParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 获取公司的详情
	 * */
	public void getCompanyDetail(final String cid,
			final TaskListener<Company> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}

		// The same local check applies to the company id.
		if (TextUtils.isEmpty(cid)) {
			if (taskListener != null) {
				taskListener.onTaskFaild(1, "cidID不能为空");
				taskListener.onTaskFinish();
			}
		} else {
			RequestParams params = new RequestParams();
			params.add("cid", cid);
			httpClient.post(API.companyDetail(), params, new NetworkResponse(
					taskListener) {
				@Override
				public void onSuccess(String data) {
					LogUtils.debug("获取到公司的详情" + data);
					CompanyParser companyParser = new CompanyParser(data);
					if (companyParser.getResultCode() == JsonParser.OK) {
						taskListener.onTaskSuccess(companyParser
								.getCompanyDetail());
					} else {
						taskListener.onTaskFaild(1, companyParser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 获取讲师的列表
	 * */
	public void lecturerList(final String lid, final String opt,
			final TaskListener<List<BaseLecturer>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		// lid and opt are sent as strings; the response list holds BaseLecturer summaries, not
		// full Lecturer details.
		params.add("lid", lid);
		params.add("opt", opt);
		params.add("size", "10");
		httpClient.post(API.lecturerList(), params, new NetworkResponse(
				taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.debug("获取到讲师的列表" + data);
				BaseLecturerParser baseLecturerParser = new BaseLecturerParser(
						data);
				if (baseLecturerParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(baseLecturerParser
							.getLecturerslist());
				} else {
					taskListener.onTaskFaild(1, baseLecturerParser.getMsg());
				}
			}
		});
	}

	/**
	 * 获取讲师的详情
	 * */
	public void lecturerDetail(final String lid,
			final TaskListener<Lecturer> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		// Unlike the job and company lookups, this one does not check for an empty lid and sends
		// it to the server as is.
		RequestParams params = new RequestParams();
		params.add("lid", lid);
		httpClient.post(API.lecturerDetail(), params, new NetworkResponse(
				taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.debug("获取讲师的详情" + data);
				LeaturerParser leaturerParser = new LeaturerParser(data);
				if (leaturerParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(leaturerParser
							.getLecturerDetail());
				} else {
					taskListener.onTaskFaild(1, leaturerParser.getMsg());
				}
			}
		});
	}

	/**
	 * 获取培训列表
	 * */
	public void trainList(String tid, String opt,
			final TaskListener<List<Train>> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		// tid and opt are not checked for empty values before they are sent.
		params.add("tid", tid);
		params.add("opt", opt);
		params.add("size", "10");
		httpClient.post(API.trainList(), params, new NetworkResponse(
				taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.debug("获取培训的列表" + data);
				TrainParser trainParser = new TrainParser(data);
				if (trainParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(trainParser.getTrainlist());
				} else {
					taskListener.onTaskFaild(1, trainParser.getMsg());
				}
			}
		});
	}

	/**
	 * 获取培训详情
	 * */
	public void trainDetail(String tid, final TaskListener<Train> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
		RequestParams params = new RequestParams();
		// tid is sent unchecked, and TrainDetailParser turns the response into a single Train.
		params.add("tid", tid);
		httpClient.post(API.trainDetail(), params, new NetworkResponse(
				taskListener) {
			@Override
			public void onSuccess(String data) {
				LogUtils.debug("获取培训的详情" + data);
				TrainDetailParser trainParser = new TrainDetailParser(data);
				if (trainParser.getResultCode() == JsonParser.OK) {
					taskListener.onTaskSuccess(trainParser.getTrainDetail());
				} else {
					taskListener.onTaskFaild(1, trainParser.getMsg());
				}
			}
		});
	}

}
