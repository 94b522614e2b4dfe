/*
 * Gson maps the JSON fields "o" to data and "t" to key; BanApp passes both to CipherUtil.decrypt.
 */
package com.ys.b.app;

import com.google.gson.annotations.SerializedName;

public class EncryptedPayload {

    @SerializedName("o")
    public String data;
    @SerializedName("t")
    public String key;

}
