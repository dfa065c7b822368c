/*
 * Post detail extending PostList with image strings in a list that starts empty.
 */
package com.sysavex.doctor.model;

import java.util.ArrayList;
import java.util.List;

public class PostDetail extends PostList {
    public List<String> imgArray = new ArrayList<>();
}
