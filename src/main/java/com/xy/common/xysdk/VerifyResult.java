/*
 * Gson model of a verification reply, mapping status, access_token and verifyId to public string
 * fields.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

public class VerifyResult {
    @SerializedName("status")
    public String status;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("verifyId")
    public String verifyId;

}
