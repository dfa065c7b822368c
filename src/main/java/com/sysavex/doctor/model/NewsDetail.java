package com.sysavex.doctor.model;

/**
 * aid : 6
 * title : 今晚 20:00 微课堂 || 蛛网膜下腔出血破裂动脉瘤相关癫痫
 * source : 微课堂
 * head_img :
 * descriptions : 脑血管病学专科委员会组织
 * content :
 * created : 1527727508
 * viewtotal : 0
 */
public class NewsDetail {
    public int aid;
    public String title;
    public String source;
    public String head_img;
    public String descriptions;
    public String content;
    /**
     * created is a String here, while News stores it as an int.
     */
    public String created;
    public int viewtotal;
    public String view;
    public int kstatus;
    public int kcnt;

}
