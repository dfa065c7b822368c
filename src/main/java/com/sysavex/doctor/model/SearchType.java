/*
 * Search section marker pairing an integer type with a title; type is set once in the constructor
 * and read only through getType.
 */
package com.sysavex.doctor.model;

public class SearchType {

    /**
     * Codes overlap: OLD_PLAY and INFOR_TYPE are both 1, PLAY_TYPE and ONLINE_COURSE both 2, so
     * getType cannot tell them apart.
     */
    public static final int ADVANCE_PLAY = 0;
    public static final int OLD_PLAY = 1;
    public static final int INFOR_TYPE = 1;
    public static final int NEWS = 3;
    public static final int BOOK = 5;
    public static final int TITLE = 6;
    public static final int PLAY_TYPE = 2;
    public static final int ONLINE_COURSE = 2;
    public static final int GUIDE = 4;
    public static final int INTERVIEW = 7;
    public static final int NO_RESULT = 8;

    private int type;
    public String title;

    public int getType() {
        return type;
    }

    public SearchType(int type, String title) {
        this.type = type;
        this.title = title;
    }
}
