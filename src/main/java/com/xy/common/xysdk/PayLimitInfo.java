/*
 * Gson model of payment limits: a send flag, total and single-payment money caps, and a money
 * type, all kept as strings.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

public class PayLimitInfo {
    @SerializedName("is_send")
    public String isSend;
    @SerializedName("total_pay_money_limit")
    public String totalPayMoneyLimit;
    @SerializedName("one_pay_money_limit")
    public String onePayMoneyLimit;
    @SerializedName("money_type")
    public String moneyType;
}
