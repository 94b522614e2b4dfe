/*
 * Gson model of a received-gift list: a cdk_tips string and a list of nested Gift entries. Each
 * entry's toString prints every field.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GiftReceiveListBean implements Serializable {
    @SerializedName("cdk_tips")
    public String cdk_tips;
    @SerializedName("list")
    public List<Gift> giftList;

    public static class Gift implements Serializable {

        /**
         * 游戏名
         */
        @SerializedName("gameName")
        public String gameName;
        /**
         * 礼包名
         */
        @SerializedName("giftName")
        public String giftName;
        /**
         * 激活码
         */
        @SerializedName("giftCode")
        public String giftCode;
        /**
         * 使用说明
         */
        @SerializedName("giftContent")
        public String giftContent;
        public String isRedemption;
        /**
         * 按钮背景颜色
         */
        public String btBackColor;
        /**
         * 按钮文字颜色
         */
        public String btTextColor;

        /**
         * 礼包id
         */
        @SerializedName("giftId")
        public String giftId;

        /**
         * Gson fills icon from giftIcon, or from icon when giftIcon is absent. If both keys
         * appear, the one read last wins.
         */
        @SerializedName(value = "giftIcon", alternate = {"icon"})
        public String icon;

        /**
         * Lists all nine fields in a fixed order. A null field prints as the text null inside the
         * quotes, for example giftCode='null'.
         */
        @Override
        public String toString() {
            return "Gift{" +
                    "gameName='" + gameName + '\'' +
                    ", giftName='" + giftName + '\'' +
                    ", giftCode='" + giftCode + '\'' +
                    ", giftId='" + giftId + '\'' +
                    ", icon='" + icon + '\'' +
                    ", giftContent='" + giftContent + '\'' +
                    ", isRedemption='" + isRedemption + '\'' +
                    ", btBackColor='" + btBackColor + '\'' +
                    ", btTextColor='" + btTextColor + '\'' +
                    '}';
        }
    }
}
