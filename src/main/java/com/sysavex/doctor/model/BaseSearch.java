/*
 * Common base for listed and searched items, holding an id, a title and three integer codes.
 */
package com.sysavex.doctor.model;

public class BaseSearch {

    public int id;
    public String title;
    public int type;
    public int title_type;
    public int itme_type;

    public BaseSearch() {
    }

    /**
     * Sets only title and type; id and the other codes stay 0.
     */
    public BaseSearch(String title, int type) {
        this.title = title;
        this.type = type;
    }
}
