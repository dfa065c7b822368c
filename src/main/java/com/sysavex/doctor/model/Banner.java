/*
 * Holds one banner's image, link, integer type, title and target id.
 */
package com.sysavex.doctor.model;

public class Banner {

    public String img;
    public String url;
    public int type;
    public String aid;//如果是视频则是video_id
    public String title;

}
