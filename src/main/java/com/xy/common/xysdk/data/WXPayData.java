/*
 * Gson model of a payment order reply. snake_case keys such as token_id and order_id map onto
 * camelCase fields. amt stays a string in amount, so it needs parsing before any arithmetic.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class WXPayData {

    @SerializedName("jump_url")
    public String jump_url;

    @SerializedName("token_id")
    public String tokenId;

    @SerializedName("amt")
    public String amount;

    @SerializedName("pay_type")
    public String payType;

    @SerializedName("agent_id")
    public String agentId;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("resource_id")
    public String resourceId;

    @SerializedName("notify_url")
    public String notifyUrl;
}
