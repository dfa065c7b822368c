package com.sysavex.doctor.controller;

/**
 * Callbacks of one asynchronous task: start, then success or failure, then finish.
 */
public interface TaskListener<T> {

	void onTaskStart();

	void onTaskSuccess(T result);

	/**
	 * errorCode 1: the server answered with an error (reason is its msg); 2: the request failed.
	 */
	void onTaskFaild(int errorCode, String reason);

	void onTaskFinish();

}
