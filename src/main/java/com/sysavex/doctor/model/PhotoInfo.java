/*
 * Serializable photo-picker entry pairing a local file path with its selected flag.
 */
package com.sysavex.doctor.model;

import java.io.Serializable;

/**
 * 图片选择界面---图片信息
 */
public class PhotoInfo implements Serializable {
    public boolean isSharp; // 是否被选中了
    public String localFullFileName; // 本地file url

    public PhotoInfo(boolean isSharp, String localFullFileName) {
        this.isSharp = isSharp;
        this.localFullFileName = localFullFileName;
    }
}
