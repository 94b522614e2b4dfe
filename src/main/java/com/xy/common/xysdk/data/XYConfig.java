/*
 * Gson model of app config: ids, pay options, VIP texts and push keys. isH5Pay and isAppPay
 * compare payType with exact, case-sensitive text, so at most one is true, and any other value
 * makes both false.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class XYConfig {

    @SerializedName("appid")
    public String appId;

    @SerializedName("sec")
    public String secret;

    @SerializedName("alipay")
    public String alipayType;

    @SerializedName("weixin")
    public String wxpayType;

    @SerializedName("noticetitle")
    public String noticeTitle;

    @SerializedName("notice")
    public String notice;

    @SerializedName("h5")
    public String payUrl;

    @SerializedName("pay")
    public String payType;

    @SerializedName("vip_x_left")
    public String vipXLeft;

    @SerializedName("vip_x_right")
    public String vipXRight;

    @SerializedName("vip_left")
    public String vipLeft;

    @SerializedName("vip_right")
    public String vipRight;

    @SerializedName("tappid")
    public String appLogId;

    @SerializedName("tappname")
    public String appLogName;

    @SerializedName("miappid")
    public String miPushAppId;

    @SerializedName("miappkey")
    public String miPushAppKey;

    @SerializedName("meizuappid")
    public String meizuPushAppId;

    @SerializedName("meizuappkey")
    public String meizuPushAppKey;

    @SerializedName("pushpid")
    public String pushId;


    /**
     * pay_money_limit is a string, so callers must parse it before comparing amounts; it is null
     * when the server omits it.
     */
    @SerializedName("pay_money_limit")
    public String pay_money_limit;

    @SerializedName("resource_id")
    public String resourceId;

    public boolean isH5Pay(){
        // null or "" already fails the equals check, so the isEmpty test does not change the
        // result. For example, "h5" gives true and "H5" gives false.
        return !TextUtils.isEmpty(payType) && "h5".equals(payType);
    }

    public boolean isAppPay(){
        return !TextUtils.isEmpty(payType) && "local".equals(payType);
    }
}
