/*
 * Serializable job posting with salary, experience, contact and duty fields. The string getters
 * return the field, or "未知" when it is null or empty. getDate formats the integer introduced_time
 * through TimeFormatUtils.monthDayFormat. The numeric fields have no getters, so callers read them
 * raw. toString prints every field as stored, with no placeholder applied.
 */
package com.sysavex.doctor.model;

import android.text.TextUtils;

import com.sysavex.doctor.utils.TimeFormatUtils;

import java.io.Serializable;

/**
 * {
 * "jid":"1",
 * "pic":"图片",
 * "jobname":"麻醉师1",
 * "company":"",
 * "place":"",
 * "experience_start":"2",
 * "experience_end":"5",
 * "introduced_time":"刚刚",
 * "pay_small":"1万",
 * "pay_big":"2万",
 * "qualifications":"本科",
 * "recruitment":"4",
 * "email":"",
 * "address":"",
 * "responsibilities":"麻醉师",
 * "eligibility":"具有国家认证的麻醉资格证，了解麻醉科知识。"
 * }
 */
public class Job implements Serializable {

    public int jid;
    public String pic;
    public String jobname;
    public String company;
    public String place;
    /**
     * Experience is kept as two separate ints, start and end, with no check that start is not
     * above end.
     */
    public int experience_start;
    public int experience_end;
    /**
     * Integer time value read only by getDate; unlike Train's time getters, no zero check is
     * applied before formatting.
     */
    public int introduced_time;
    /**
     * Lower and upper pay bounds as plain ints; nothing here formats them or keeps them in order.
     */
    public int pay_small;
    public int pay_big;
    public String qualifications;
    public int recruitment;
    public String email;
    public String address;
    public String responsibilities;
    public String eligibility;
    public int cid;

    /**
     * Example: qualifications null or "" gives "未知", while "本科" is returned unchanged; the other
     * string getters follow the same rule.
     */
    public String getQualifications() {
        return !TextUtils.isEmpty(qualifications) ? qualifications : "未知";
    }

    /**
     * introduced_time 0 is passed to monthDayFormat like any other value, with no "未知" fallback.
     */
    public String getDate() {
        return TimeFormatUtils.monthDayFormat(introduced_time);
    }

    public String getJobname() {
        return !TextUtils.isEmpty(jobname) ? jobname : "未知";
    }

    public String getCompany() {
        return !TextUtils.isEmpty(company) ? company : "未知";
    }

    public String getPlace() {
        return !TextUtils.isEmpty(place) ? place : "未知";
    }

    public String getEmail() {
        return !TextUtils.isEmpty(email) ? email : "未知";
    }

    public String getResponsibilities() {
        return !TextUtils.isEmpty(responsibilities) ? responsibilities : "未知";
    }

    public String getAddress() {
        return !TextUtils.isEmpty(address) ? address : "未知";
    }

    public String getEligibility() {
        return !TextUtils.isEmpty(eligibility) ? eligibility : "未知";
    }

    /**
     * Uses the fields directly, so a null string prints as "null" rather than "未知".
     */
    @Override
    public String toString() {
        return "Job{" +
                "jid=" + jid +
                ", pic='" + pic + '\'' +
                ", jobname='" + jobname + '\'' +
                ", company='" + company + '\'' +
                ", place='" + place + '\'' +
                ", experience_start=" + experience_start +
                ", experience_end=" + experience_end +
                ", introduced_time=" + introduced_time +
                ", pay_small=" + pay_small +
                ", pay_big=" + pay_big +
                ", qualifications='" + qualifications + '\'' +
                ", recruitment=" + recruitment +
                ", email='" + email + '\'' +
                ", address='" + address + '\'' +
                ", responsibilities='" + responsibilities + '\'' +
                ", eligibility='" + eligibility + '\'' +
                '}';
    }
}
