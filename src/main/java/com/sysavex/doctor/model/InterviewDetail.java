/*
 * Interview with description text and an integer insertion time added.
 */
package com.sysavex.doctor.model;

public class InterviewDetail extends Interview{
    public String descriptions;
    public int icreated;//插入时间

}
