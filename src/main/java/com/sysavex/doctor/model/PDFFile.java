package com.sysavex.doctor.model;

import java.io.Serializable;

public class PDFFile implements Serializable {

    /**
     * id : 1
     * size : 1620901   文件大小
     * name : 哦了.pdf  文件名字
     */

    public int id;
    /**
     * A long, so sizes above Integer.MAX_VALUE (about 2 GB) still fit.
     */
    public long size;
    public String name;
}
