package com.xy.common.xysdk.ui;

/**
 * The outcome of one pay request.
 */
public interface XYPayCallback {

    /**
     * Receives text for the user: a fixed prompt or the server's msg.
     */
    void onPayComplete(String result);

    void onPayError(String msg);
}
