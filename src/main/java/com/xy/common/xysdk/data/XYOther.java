package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The phone number bound to an account, as the forgot-password check returns it.
 */
public class XYOther {

    /**
     * Null when the reply carries no mobile field.
     */
    @SerializedName("mobile")
    public String mobile;
}
