package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The decrypted reply of receiveGift; status 0 means the gift was received.
 */
public class ReceiveGiftBean {

    /**
     * An int, so a reply with no status leaves it at 0.
     */
    @SerializedName("status")
    public int status;
}
