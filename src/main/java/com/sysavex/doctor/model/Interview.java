package com.sysavex.doctor.model;

public class Interview extends BaseSearch {

    /**
     * id": 3,
     * title": "title233",
     * fileurl": "",
     * headimg": "",
     * content": "content",
     * time": 1524648930//访谈时间
     */

    public String fileurl;
    public String headimg;
    public String content;
    /**
     * time is a long, unlike the int timestamps in News, Comment and Play.
     */
    public long time;

}
