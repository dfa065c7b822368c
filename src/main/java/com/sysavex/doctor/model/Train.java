/*
 * Serializable training course record. Text getters return the field, or "未知" when it is null or
 * empty. Time getters treat 0 as missing and otherwise format through TimeFormatUtils: start_time
 * with simpleTimeFormat, end_time with hourMinFormat. buy_status and train_status have no getters
 * and are read raw.
 */
package com.sysavex.doctor.model;

import android.text.TextUtils;

import com.sysavex.doctor.utils.TimeFormatUtils;

import java.io.Serializable;

/**
 * {
 * "code": "101",
 * "message": "请求成功！",
 * "data":[
 * {
 * "tid":"",//训练id
 * "img":"",//图片
 * "name":"",//姓名
 * "hospital":"",//医院
 * "title":"",//短文介绍
 * "introduce":"",//介绍
 * "team":"",//组别
 * "team_introduce":"",//组别介绍
 * "notice":"",//注意事项
 * "start_time":"",//开班时间
 * "end_time":"",//结班时间
 * "address":"",//上课地点
 * "cost":"",//费用
 * "total":"",//报名人数
 * "number":"",//报名限额
 * "buy_status":"",//购买状态
 * "train_status":"",//训练类型 1 ：火热报名中 2：直播中 3：训练结束
 * }
 * ]
 * }
 */
public class Train implements Serializable {

    public String tid;
    public String img;
    public String name;
    public String hospital;
    public String title;
    public String introduce;
    public String team;
    public String team_introduce;
    public String notice;
    /**
     * Integer times where 0 means unset; getStart_time and getEnd_time depend on that.
     */
    public int start_time;
    public int end_time;
    public String address;
    /**
     * cost, total and number are strings, so their getters only check for null or empty, not for a
     * numeric value.
     */
    public String cost;
    public String total;
    public String number;
    public int buy_status;
    public int train_status;

    public String getName() {
        return !TextUtils.isEmpty(name) ? name : "未知";
    }

    public String getHospital() {
        return !TextUtils.isEmpty(hospital) ? hospital : "未知";
    }

    public String getIntroduce() {
        return !TextUtils.isEmpty(introduce) ? introduce : "未知";
    }

    public String getTeam_introduce() {
        return !TextUtils.isEmpty(team_introduce) ? team_introduce : "未知";
    }

    public String getNotice() {
        return !TextUtils.isEmpty(notice) ? notice : "未知";
    }

    public String getTitle() {
        return !TextUtils.isEmpty(title) ? title : "未知";
    }

    public String getTeam() {
        return !TextUtils.isEmpty(team) ? team : "未知";
    }

    public String getAddress() {
        return !TextUtils.isEmpty(address) ? address : "未知";
    }

    /**
     * Example: start_time 0 gives "未知"; any other value, negative included, goes to
     * simpleTimeFormat.
     */
    public String getStart_time() {
        return start_time != 0 ? TimeFormatUtils.simpleTimeFormat(start_time) : "未知";
    }

    /**
     * Same zero check as getStart_time, but formatted with hourMinFormat instead of
     * simpleTimeFormat.
     */
    public String getEnd_time() {
        return end_time != 0 ? TimeFormatUtils.hourMinFormat(end_time) : "未知";
    }

    public String getCost() {
        return !TextUtils.isEmpty(cost) ? cost : "未知";
    }

    public String getTotal() {
        return !TextUtils.isEmpty(total) ? total : "未知";
    }

    public String getNumber() {
        return !TextUtils.isEmpty(number) ? number : "未知";
    }
}
