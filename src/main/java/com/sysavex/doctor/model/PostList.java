package com.sysavex.doctor.model;

/**
 {
 "code": "101",
 "message": "请求成功！",
 "data": {
 "data":[
 {
 "id":"1",
 "headimg":"",
 "bigImag":"",
 "name":"",
 "time":"刚刚",
 "title":"",
 "content":"",
 "replayNum":"24",
 }
 "total":"30",
 }
 }
 */
public class PostList {
    /**
     * time is a display String, e.g. "刚刚", and is shown as received.
     */
    public int id;
    public String headimg;
    public String bigImag;
    public String name;
    public String time;
    public String title;
    public String content;
    public int replayNum;
}
