/*
 * Gson model mapping the short keys t and o to a token and an order number.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

public class TokenOrder {
    @SerializedName("t")
    public String token;
    @SerializedName("o")
    public String orderNo;

}
