/*
 * Two-outcome callback: success passes a message string, and fail passes nothing.
 */
package com.xy.common.xysdk.Interface;

/**
 * 登录回调
 */

public interface XY2LoginCallBack {
    void success(String message);

    void fail();
}
