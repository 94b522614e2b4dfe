/*
 * Gson model naming a payment channel and its entrance.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

public class PayChannelInfo {
    @SerializedName("paychannel")
    public String payChannel;
    @SerializedName("pay_entrance")
    public String payEntrance;
}
