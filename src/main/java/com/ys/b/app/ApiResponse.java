package com.ys.b.app;

import com.google.gson.annotations.SerializedName;

/**
 * The blacklist service's reply: errno "200" for success, msg, and the payload in data.
 */
public class ApiResponse<T> {

    @SerializedName("errno")
    public String errno;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T data;

    public boolean isSuccess() {
        // A null or other errno counts as failure.
        return "200".equals(errno);
    }
}
