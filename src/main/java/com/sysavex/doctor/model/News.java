package com.sysavex.doctor.model;

public class News extends BaseSearch {

    /**
     * aid : 6
     * title : 今晚 20:00 微课堂 || 蛛网膜下腔出血破裂动脉瘤相关癫痫
     * source : 微课堂
     * head_img :
     * descriptions : 脑血管病学专科委员会组织
     * content :
     * created : 1525316999
     * viewtotal : 0
     */

    public int aid;
    public String source;
    public String head_img;
    public String descriptions;
    public String content;
    /**
     * created is an int here but a String in NewsDetail. Moving between them needs parsing.
     */
    public int created;
    public int viewtotal;
    /**
     * view is a String while viewtotal is an int, so they are not interchangeable.
     */
    public String view;

}
