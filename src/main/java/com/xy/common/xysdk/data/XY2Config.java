/*
 * Gson model of per-app third-party ids, keys and names, with one presence check per checked
 * field. Each isX method returns true only when its field is non-null and non-empty, so a key left
 * out of the JSON and a key sent as "" both read as absent. Ids and keys are checked in separate
 * methods, so a caller that needs a whole pair must call both. wxappid, wxsecret, miappid,
 * miappkey, meizuappid, meizuappkey, qqappid, pushpid, noticetitle, notice and playurl have no
 * check method and must be tested directly.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class XY2Config {
    /**
     * A field stays null when the JSON lacks its key; none has a default value.
     */
    @SerializedName("tyappkey")
    public String tyappkey;
    @SerializedName("tyappid")
    public String tyappid;
    @SerializedName("wxappid")
    public String wxappid;
    @SerializedName("wxsecret")
    public String wxsecret;
    @SerializedName("xingeappid")
    public String xingeappid;
    @SerializedName("xingeappkey")
    public String xingeappkey;
    @SerializedName("oppoappid")
    public String oppoappid;
    @SerializedName("oppoappkey")
    public String oppoappkey;
    @SerializedName("vivoappid")
    public String vivoappid;
    @SerializedName("vivoappkey")
    public String vivoappkey;
    @SerializedName("kappid")
    public String kappid;
    @SerializedName("kappname")
    public String kappname;
    @SerializedName("tappid")
    public String tappid;
    @SerializedName("tappname")
    public String tappname;
    @SerializedName("noticetitle")
    public String noticetitle;
    @SerializedName("notice")
    public String notice;
    @SerializedName("playurl")
    public String playurl;
    @SerializedName("ucappname")
    public String ucappname;
    @SerializedName("ucappid")
    public String ucappid;
    @SerializedName("gdtappid")
    public String gdtappid;
    @SerializedName("gdtappname")
    public String gdtappname;
    @SerializedName("baiduappname")
    public String baiduappname;
    @SerializedName("baiduappid")
    public String baiduappid;
    @SerializedName("baidusosoappname")
    public String baidusosoappname;
    @SerializedName("baidusosoappid")
    public String baidusosoappid;

    @SerializedName("miappid")
    public String miappid;
    @SerializedName("miappkey")
    public String miappkey;
    @SerializedName("dingxiangappid")
    public String dingxiangappid;
    @SerializedName("meizuappid")
    public String meizuappid;
    @SerializedName("meizuappkey")
    public String meizuappkey;
    @SerializedName("qqappid")
    public String qqappid;

    @SerializedName("pushpid")
    public String pushpid;


    //判断是否含有vivo消息推送
    public boolean isVivoappid(){
        // TextUtils.equals(x, null) is true only when x is null, so the result is true for any
        // non-empty string. For example, null gives false, "" gives false, and " " gives true,
        // since whitespace is not trimmed.
        return !TextUtils.equals(vivoappid,"") && !TextUtils.equals(vivoappid,null);
    }
    public boolean isVivoappkey(){
        return !TextUtils.equals(vivoappkey,"") && !TextUtils.equals(vivoappkey,null);
    }
    //判断是否含有oppo消息推送
    public boolean isOppoappid(){
        return !TextUtils.equals(oppoappid,"") && !TextUtils.equals(oppoappid,null);
    }
    public boolean isOppoappkey(){
        return !TextUtils.equals(oppoappkey,"") && !TextUtils.equals(oppoappkey,null);
    }
    //判断是否含有信鸽消息推送
    public boolean isXingeappid(){
        return !TextUtils.equals(xingeappid,"") && !TextUtils.equals(xingeappid,null);
    }
    public boolean isXingeappkey(){
        return !TextUtils.equals(xingeappkey,"") && !TextUtils.equals(xingeappkey,null);
    }

    /**
     * The same non-null, non-empty test, here for dingxiangappid alone; there is no matching key
     * field or check.
     */
    public boolean isdingxiangappid(){
        return !TextUtils.equals(dingxiangappid,"") && !TextUtils.equals(dingxiangappid,null);
    }
    /**
     * kappid/kappname and tappid/tappname are checked one field at a time, so an id with an empty
     * name still makes isKappid true while isKappname is false.
     */
    public boolean isKappid(){
        return !TextUtils.equals(kappid,"") && !TextUtils.equals(kappid,null);
    }
    public boolean isKappname(){
        return !TextUtils.equals(kappname,"") && !TextUtils.equals(kappname,null);
    }
    public boolean isTappid(){
        return !TextUtils.equals(tappid,"") && !TextUtils.equals(tappid,null);
    }
    public boolean isTappname(){
        return !TextUtils.equals(tappname,"") && !TextUtils.equals(tappname,null);
    }
    public boolean isUCAppname(){
        return !TextUtils.equals(ucappname,"") && !TextUtils.equals(ucappname,null);
    }
    public boolean isUCAppid(){
        return !TextUtils.equals(ucappid,"") && !TextUtils.equals(ucappid,null);
    }
    //判断是否含有广点通广告
    public boolean isGDTAppname(){
        return !TextUtils.equals(gdtappname,"") && !TextUtils.equals(gdtappname,null);
    }
    public boolean isGDTAppid(){
        return !TextUtils.equals(gdtappid,"") && !TextUtils.equals(gdtappid,null);
    }
    /**
     * tyappid and tyappkey are tested separately, so a config with only the id gives isTYAppid
     * true and isTYAppkey false.
     */
    public boolean isTYAppid(){
        return !TextUtils.equals(tyappid,"") && !TextUtils.equals(tyappid,null);
    }
    public boolean isTYAppkey(){
        return !TextUtils.equals(tyappkey,"") && !TextUtils.equals(tyappkey,null);
    }


    //判断是否含有百度广告
    public boolean isBaiduAppname(){
        // The baiduapp* and baidusosoapp* pairs are independent, and each of the four methods
        // reads only its own field, so one pair can be set while the other is empty.
        return !TextUtils.equals(baiduappname,"") && !TextUtils.equals(baiduappname,null);
    }
    public boolean isBaiduAppid(){
        return !TextUtils.equals(baiduappid,"") && !TextUtils.equals(baiduappid,null);
    }
    public boolean isBaidusosoAppname(){
        return !TextUtils.equals(baidusosoappname,"") && !TextUtils.equals(baidusosoappname,null);
    }
    public boolean isBaidusosoAppid(){
        return !TextUtils.equals(baidusosoappid,"") && !TextUtils.equals(baidusosoappid,null);
    }
}
