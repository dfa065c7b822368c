/*
 * Live session detail adding stream address, status counters, playback and live type codes, and
 * token fields.
 */
package com.sysavex.doctor.model;

public class PlayDetail extends Play{
    public String url;//直播地址
    public int kstatus;
    public int kcnt;
    public int gstatus;
    public int playback_type;//4直播没有回放,5直播有回放,6直播回放
    public int gcnt;
    public int live_type;//直播类型 1 微吼 2直播
    public String webinar_id;
    public String vall_token;
    public int complete;
}
