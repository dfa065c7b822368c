package com.sysavex.doctor.model;

public class Video extends BaseDetail {
    /**
     * type : 1
     * title :
     * fileurl :
     * timestr : 2min
     * dir_num :
     * isFirst :
     */

    public String title;
    /**
     * BaseDetail has no title field, so Video declares its own title.
     */
    public String fileurl;
    public String timestr;
    public String dir_num;
    public boolean isFirst;

}
