/*
 * Serializable lecturer profile with text fields and two lists: online courses held as BaseSearch
 * items and live sessions held as Play items. Both lists start empty, not null, so they can be
 * filled or iterated at once. The getters for name, occupation, hospital, department and
 * description return "未知" when the field is null or empty. lecturer_id and lecturer_headimg have
 * no getter and are read raw.
 */
package com.sysavex.doctor.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * {
 * "code": "101",
 * "message": "请求成功！",
 * "data":[
 * {
 * "lecturer_id":"",//讲师id
 * "lecturer_name":"",//讲师姓名
 * "lecturer_headimg":"",//讲师头像
 * "occupation":"",//职位
 * "hospital":"",//医院
 * "department":"",//科室
 * "descriptions":"",//简介
 * "title":"",//近期课程title
 * "type":"",//近期课程类型 1：直播中，2直播预告，3新课上线
 * "itme_type":"",//近期课程类型 1：视频，2：直播，3：体验课
 * "id":"",//点击时的课程id
 * }
 * ]
 * }
 */

public class Lecturer implements Serializable {

    public String lecturer_id;
    public String lecturer_name;
    public String lecturer_headimg;
    public String occupation;
    public String hospital;
    public String department;
    public String descriptions;
    /**
     * Typed as BaseSearch, so subclasses such as OnlineCourse, which extends BaseLecturer and
     * BaseSearch, can be stored here.
     */
    public List<BaseSearch> onlineCourses = new ArrayList<>();
    public List<Play> lives = new ArrayList<>();


    public String getLecturer_name() {
        return !TextUtils.isEmpty(lecturer_name) ? lecturer_name : "未知";
    }

    public String getOccupation() {
        return !TextUtils.isEmpty(occupation) ? occupation : "未知";
    }

    public String getHospital() {
        return !TextUtils.isEmpty(hospital) ? hospital : "未知";
    }

    public String getDepartment() {
        return !TextUtils.isEmpty(department) ? department : "未知";
    }

    public String getDescriptions() {
        return !TextUtils.isEmpty(descriptions) ? descriptions : "未知";
    }
}
