/*
 * Serializable Gson model of a user's limit state, mapping keys such as status, usertype,
 * spec_limit, accum_limit, is_reg and unsmz_limit_login to public fields. Being Serializable lets
 * it be put into a Bundle or Intent extra.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLimitInfo implements Serializable {
    @SerializedName("status")
    public String status;
    @SerializedName("usertype")
    public int userType;
    @SerializedName("spec_limit")
    public int specLimit;
    @SerializedName("accum_limit")
    public int accumLimit;
    @SerializedName("is_reg")
    public String isReg;
    @SerializedName("unsmz_limit_login")
    public int unsmzLimitLogin;

}
