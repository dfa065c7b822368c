package com.sysavex.doctor.model;

/**
 * cs_id : 1
 * img :
 * title : 测试
 * course_id : 33
 * source : 来源
 * updated : 1528254570
 * cnt : 1
 * complete : 0
 */

public class SeriesList {
    /**
     * Plain data holder. Every int field defaults to 0 when the response never sets it.
     */
    public int cs_id;
    public String img;
    public String title;
    public int course_id;
    public String source;
    public int updated;
    public int cnt;
    public int complete;
}
