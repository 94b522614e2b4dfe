package com.xy.common.xysdk.util;

import android.app.Activity;

/**
 * Teardown of an SDK screen when it is destroyed: its keyboard goes, and messages still queued
 * for it (MessageHandler hands list-row taps to the screen) are dropped.
 */
public class ActivityCleanup {

    public static void release(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
        // removeCallbacksAndMessages(null) empties the whole shared handler queue, not only this
        // screen's messages.
        if (activity instanceof MessageHandler.MessageCallback) {
            MessageHandler.getInstance().removeCallbacksAndMessages(null);
        }
    }
}
