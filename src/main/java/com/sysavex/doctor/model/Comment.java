package com.sysavex.doctor.model;

public class Comment extends BaseDetail {
    /**
     * id : 7
     * type : 1
     * content : 理论岗位和答复
     * headimg :
     * name :
     * created : 1526891755
     */

    public int id;
    /**
     * Declares its own content, which hides BaseDetail.content. Code holding a BaseDetail
     * reference reads the other field.
     */
    public String content;
    public int created;

}
