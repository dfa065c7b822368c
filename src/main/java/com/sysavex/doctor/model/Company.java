/*
 * Company record with a list of its jobs. Each string getter returns its field, or the placeholder
 * "未知" when the field is null or empty, so callers get text instead of null.
 */
package com.sysavex.doctor.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Company {

    public int cid;
    public String companyname;
    public String type;
    public String grades;
    public String introduce;
    public String address;
    public String pic;

    /**
     * Starts empty rather than null, so jobs can be added or iterated without a null check.
     */
    public List<Job> jobList = new ArrayList<>();

    public String getCompanyname() {
        return !TextUtils.isEmpty(companyname) ? companyname : "未知";
    }

    public String getType() {
        return !TextUtils.isEmpty(type) ? type : "未知";
    }

    public String getGrades() {
        return !TextUtils.isEmpty(grades) ? grades : "未知";
    }

    public String getIntroduce() {
        return !TextUtils.isEmpty(introduce) ? introduce : "未知";
    }

    public String getAddress() {
        return !TextUtils.isEmpty(address) ? address : "未知";
    }
}
