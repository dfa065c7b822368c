/*
 * Image entry tagged TYPE_IMAGE (0) or TYPE_ADD (1); the constructor sets only type, leaving img
 * null.
 */
package com.sysavex.doctor.model;

import java.io.Serializable;

public class PostImage implements Serializable {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_ADD = 1;

    public int type;
    public String img;

    public PostImage(int type) {
        this.type = type;
    }
}
