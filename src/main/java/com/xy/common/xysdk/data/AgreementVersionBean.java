/*
 * Gson model holding one field, is_tan, kept as the string the JSON sends.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class AgreementVersionBean {

    @SerializedName("is_tan")
    public String is_tan;
}
