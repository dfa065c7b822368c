/*
 * Course listing built on BaseLecturer, adding an image and two counters.
 */
package com.sysavex.doctor.model;

public class OnlineCourse extends BaseLecturer {
    public String img;
    public int complete;//剩余时间
    public int credit;//积分
}
