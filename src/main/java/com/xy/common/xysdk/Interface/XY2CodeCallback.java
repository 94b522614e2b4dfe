/*
 * Two-outcome callback: success receives a message string, while fail carries no detail.
 */
package com.xy.common.xysdk.Interface;

/**
 * 发送短信/邮箱验证回调
 */

public interface XY2CodeCallback {
    void success(String message);

    void fail();
}
