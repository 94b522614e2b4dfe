package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for ByteDance's Hume SDK (com.bytedance.hume.readapk), which reads the channel that
 * ByteDance's packaging writes into an APK; this app's APK carries none, so the channel is empty.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}
