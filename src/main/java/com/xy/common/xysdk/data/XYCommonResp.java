package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The platform's reply envelope. A refused request also arrives with HTTP 200: errno tells it
 * apart and msg says why. For /sdkv3 calls result is the encrypted {o,t} pair (TokenOrder).
 */
public class XYCommonResp<T> {

    @SerializedName("errno")
    public String errNo;
    @SerializedName("msg")
    public String msg;
    @SerializedName("result")
    public T result;

    public boolean isSuccess() {
        // Only the string "200" counts as success; a null or any other errno is a refusal, and msg
        // gives the reason.
        return "200".equals(errNo);
    }
}
