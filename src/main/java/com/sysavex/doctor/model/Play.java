/*
 * Live session item on BaseLecturer with times, file URL, image and booking count.
 */
package com.sysavex.doctor.model;

public class Play extends BaseLecturer {
    public int start_time;
    public int end_time;
    public String fileurl;
    public String live_img;
    public int register;//正在预约人数
}
