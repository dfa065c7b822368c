package com.sysavex.doctor.model;

/**
 * {
 * "code":101,
 * "message":"请求成功！",
 * "data":{
 * "content":"内容",
 * "title":"哦了大厉害2",
 * "descriptions":"简介",
 * "url":"",
 * "img":"",
 * "source":"233",
 * "kstatus":0,
 * "kcnt":0,
 * "view":1,
 * "tag":"1||2",
 * "created":"1524639543"
 * }
 * }
 */
public class ArticleDetail {

    public String content;
    public String descriptions;
    public String url;
    public String img;
    public String source;
    public int kstatus;
    public int kcnt;
    public int view;
    /**
     * tag joins values with "||", e.g. "1||2". String.split takes a regex, so split on "\\|\\|".
     */
    public String tag;
    /**
     * created is a String here, unlike the int created fields in News and Comment.
     */
    public String created;
    public String title;


}
