package com.sysavex.doctor.model;

public class ExamResult {
    /**
     * {
     * "code": "",
     * "message": "",
     * "data":{
     * "tcount":"1",//练习次数
     * "ttcount":"1",//模考次数
     * "credit":"10"//总共获得的积分
     * }
     * }
     */

    public int tcount;
    /**
     * All three counts stay 0 when the response never sets them.
     */
    public int ttcount;
    public int credit;
}
