/*
 * Base request callback that relays start, failure and finish to an optional TaskListener and
 * leaves success handling to subclasses. Failures reach the listener with code 2.
 */
package com.sysavex.doctor.net;

import com.sysavex.doctor.controller.TaskListener;

public abstract class NetworkResponse{

    public TaskListener taskListener;

    public NetworkResponse(TaskListener listener){
        this.taskListener = listener;
    }

    public void onStart(){
        if(taskListener != null)
            taskListener.onTaskStart();
    }

    public abstract void onSuccess(String content);


    public void onFailure(String message){
        if(taskListener != null)
            taskListener.onTaskFaild(2, message);
    }

    public void onFinish(){
        if(taskListener != null)
            taskListener.onTaskFinish();
    }
}
