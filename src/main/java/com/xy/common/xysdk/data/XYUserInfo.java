package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user, parsed from the decrypted login replies. Numbers and flags arrive as
 * strings: status "0" means the login may go on, any other value asks for a verification step.
 */
public class XYUserInfo {

    /**
     * The uid: saved through PreferenceUtils.setUid and sent as uid in the user requests.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("token")
    public String token;
    @SerializedName("account")
    public String account;
    @SerializedName("password")
    public String password;
    /**
     * "0" account login, "1" phone login.
     */
    @SerializedName("type")
    public String type;
    @SerializedName("status")
    public String status;
    @SerializedName("verifyId")
    public String verifyId;
    /**
     * The channel the account came from; it is sent with getPayUser and with the GDT registration
     * report.
     */
    @SerializedName("from")
    public String from;
    /**
     * The token a phone login logs in with again.
     */
    @SerializedName("autotoken")
    public String autotoken;
    @SerializedName("mobile")
    public String mobile;
    /**
     * When account is empty, handleLoginSuccess fills it from uname, or from mobile if uname is
     * also empty.
     */
    @SerializedName("uname")
    public String uname;
    /**
     * "1" when this login registered the account.
     */
    @SerializedName("isreg")
    public String isreg;
    /**
     * "1" for a sub-account.
     */
    @SerializedName("ischild")
    public String ischild;
    /**
     * "1" for a member account.
     */
    @SerializedName("isvip")
    public String isvip;

    /**
     * Only the exact string "1" counts; null or anything else gives false.
     */
    public boolean isRegistered() {
        return "1".equals(isreg);
    }

    public boolean isVip() {
        return "1".equals(isvip);
    }
}
