/*
 * Gson model wrapping one list of picture strings; a missing pics key leaves the list null.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XY2Pics {

    @SerializedName("pics")
    public List<String> pics;
}
