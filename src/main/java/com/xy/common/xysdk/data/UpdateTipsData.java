/*
 * Gson model of a forced-update prompt. type, tips and link are read from the android_forced_*
 * keys, and notice_url keeps its JSON name.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class UpdateTipsData {
    @SerializedName("android_forced_type")
    public String type;
    @SerializedName("android_forced_tips")
    public String tips;
    @SerializedName("android_forced_link")
    public String link;
    @SerializedName("notice_url")
    public String notice_url;
}
