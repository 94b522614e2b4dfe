/*
 * Gson model of a gift list reply: a cdk_tips string and a list of nested Gift entries. Both
 * classes implement Serializable, so instances can go through Java serialization.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GiftBean implements Serializable {

    @SerializedName("cdk_tips")
    public String cdk_tips;
    @SerializedName("list")
    public List<Gift> giftList;

    public static class Gift implements Serializable {
        @SerializedName("icon")
        public String icon;
        @SerializedName("gameName")
        public String gameName;
        /**
         * giftCode is filled from the JSON key giftContent, not giftCode, unlike the field of the
         * same name in GiftReceiveListBean.
         */
        @SerializedName("giftContent")
        public String giftCode;
        @SerializedName("sid")
        public String sid;
        @SerializedName("giftId")
        public String giftId;
        @SerializedName("giftName")
        public String giftName;

        public String btBackColor;
        public String btTextColor;
        @SerializedName("is_mobile_cdk")
        public int isMobileCdk;
        public String isRedemption;
    }
}
