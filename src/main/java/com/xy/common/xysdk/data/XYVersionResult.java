/*
 * Gson model with one field, url, which stays null when the reply lacks that key.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XYVersionResult {
    @SerializedName("url")
    public String url;
}
