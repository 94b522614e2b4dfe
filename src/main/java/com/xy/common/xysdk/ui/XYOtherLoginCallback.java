/*
 * Reports another login path's outcome: success, or an error with source.
 */
package com.xy.common.xysdk.ui;

public interface XYOtherLoginCallback {
    void onLoginSuccess();
    void onLoginError(String fromType);
}
