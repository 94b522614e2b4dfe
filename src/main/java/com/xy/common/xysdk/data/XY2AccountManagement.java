/*
 * Gson model of account page data. Every field is a string, including those named like flags, such
 * as islogin, ismodify, ischeck and ischild, so callers compare exact text rather than booleans or
 * numbers.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 账户管理页面的数据
 */

public class XY2AccountManagement {

    @SerializedName("bindPhone")
    public String bindPhone;
    @SerializedName("from")
    public String from;
    @SerializedName("islogin")
    public String islogin;
    @SerializedName("ismodify")
    public String ismodify;
    @SerializedName("headimgurl")
    public String headimgurl;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("realname")
    public String realname;
    @SerializedName("sex")
    public String sex;
    @SerializedName("uid")
    public String uid;
    @SerializedName("ischeck")
    public String ischeck;
    @SerializedName("realcard")
    public String realcard;
    @SerializedName("agestatus")
    public String agestatus;
    @SerializedName("ischild")
    public String ischild;
    @SerializedName("pwdPhone")
    public String pwdPhone;
    @SerializedName("loginMobile")
    public String loginMobile;
    @SerializedName("isbang")
    public String isbang;
    @SerializedName("isetpass")
    public String isetpass;
}
