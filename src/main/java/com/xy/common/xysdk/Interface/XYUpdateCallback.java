/*
 * Delivers one boolean status through onUpdateStatus, with no message or data alongside it.
 */
package com.xy.common.xysdk.Interface;

/**
 * 更新回调
 */

public interface XYUpdateCallback {
    void onUpdateStatus(boolean status);
}
