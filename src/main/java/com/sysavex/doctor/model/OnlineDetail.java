/*
 * Full online course view adding a link, status counters, the course's videos and a completion
 * flag.
 */
package com.sysavex.doctor.model;

import java.util.ArrayList;
import java.util.List;

public class OnlineDetail extends OnlineCourse {

    public String url;
    public int gstatus;
    public int gcnt;
    public String Lecturer_descriptions;
    public int course_type;
    public String descriptions;
    /**
     * Hides the img field declared in OnlineCourse; code reading through an OnlineCourse reference
     * gets the other field.
     */
    public String img;
    public List<Video> video = new ArrayList<>();
    public int kstatus;
    public int kcnt;
    public String fileurl;
    //课程是否全部播放完
    public boolean play_complete;
}
