/*
 * Gson model of one discount pay entry. Every field is a string, prices included, so
 * original_price and pay_rmb must be parsed before any arithmetic.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class DiscountPayData {
    @SerializedName("name")
    public String name;
    @SerializedName("desc")
    public String desc;
    @SerializedName("original_price")
    public String original_price;
    @SerializedName("pay_rmb")
    public String pay_rmb;
    @SerializedName("id")
    public String id;
}
