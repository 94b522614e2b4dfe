/*
 * Gson model of one option entry whose natural order, from compareTo, puts higher sort values
 * first.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class Options implements Comparable<Options> {
    @SerializedName("desc")
    public String desc;
    @SerializedName("icon")
    public String icon;
    @SerializedName("id")
    public String id;
    @SerializedName("notify")
    public String notify;
    @SerializedName("sort")
    public String sort;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;

    // 按 sort 降序排列
    @Override
    public int compareTo(Options o) {
        // Both sort strings are parsed on every comparison, so a null or non-numeric sort throws
        // NumberFormatException. For example, this.sort 3 and o.sort 5 give 5-3=2, so this sorts
        // after o.
        int thisSort = Integer.valueOf(this.sort);
        int otherSort = Integer.valueOf(o.sort);
        return otherSort - thisSort;
    }
}
