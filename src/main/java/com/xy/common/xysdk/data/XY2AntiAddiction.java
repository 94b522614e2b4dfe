/*
 * Gson model of anti-addiction data. Five fields parse as ints and stay 0 when their key is
 * missing. is_force_offline is a string and stays null instead.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 防沉迷数据
 */

public class XY2AntiAddiction{

    @SerializedName("onlineTimeMi")
    public int onlineTimeMi;
    @SerializedName("usertype")
    public int usertype;
    @SerializedName("accum_limit")
    public int accum_limit;
    @SerializedName("spec_limit")
    public int spec_limit;
    @SerializedName("is_force_offline")
    public String is_force_offline;
    @SerializedName("unsmz_limit_login")
    public int unsmz_limit_login;
}
