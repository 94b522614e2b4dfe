/*
 * Gson model of a pay-center order reply. The keys order_id, payurl, callback_url and product_name
 * map to camelCase fields, and action keeps its name.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XYPayCenterOrder {
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("payurl")
    public String payUrl;
    @SerializedName("callback_url")
    public String callbackUrl;
    @SerializedName("action")
    public String action;
    @SerializedName("product_name")
    public String productName;
}
