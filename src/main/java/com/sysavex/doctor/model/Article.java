/*
 * Article search entry extending BaseSearch with image, source, tag and type.
 */
package com.sysavex.doctor.model;

public class Article extends BaseSearch {

    public String img;
    public String source;
    public String tag;
    public String article_type;

}
