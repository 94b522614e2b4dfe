/*
 * Gson model of a risk-check reply: risk level, request id, message and bindMobile.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

public class RiskCheckResult {
    @SerializedName("riskLevel")
    public String  riskLevel;
    @SerializedName("requestId")
    public String  requestId;
    @SerializedName("message")
    public String  message;
    @SerializedName("bindMobile")
    public String  bindMobile;

}
