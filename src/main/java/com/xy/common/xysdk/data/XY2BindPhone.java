package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The decrypted reply of the phone and verification-code requests, and of getRegAccount, which
 * fills only the one-key account and password.
 */
public class XY2BindPhone {

    /**
     * "0" done; any other value names the verification step still needed.
     */
    @SerializedName("status")
    public String status;
    @SerializedName("verifyId")
    public String verifyId;
    @SerializedName("access_token")
    public String access_token;
    /**
     * "1" when the account has a login phone bound.
     */
    @SerializedName("islogin")
    public String islogin;
    /**
     * Only getRegAccount fills these two; they stay null in the other replies.
     */
    @SerializedName("onekeyusername")
    public String onekeyusername;
    @SerializedName("onekeypassword")
    public String onekeypassword;
}
