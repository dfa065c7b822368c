/*
 * Extends BaseSearch with lecturer identity, workplace and description text, plus an integer
 * course type.
 */
package com.sysavex.doctor.model;

public class BaseLecturer extends  BaseSearch {
    public String lecturer_id;
    public String lecturer_name;
    public String lecturer_headimg;
    public String occupation;
    public String hospital;
    public String department;
    public String descriptions;
    public int course_type;
}
