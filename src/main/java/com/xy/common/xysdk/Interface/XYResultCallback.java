package com.xy.common.xysdk.Interface;

/**
 * Code, message and data arrive together so one handler can branch on the status code alone.
 */
public interface XYResultCallback {
    /**
     * 结果回调
     *
     * @param code    状态码
     * @param message 信息
     * @param data    数据
     */
    void onResult(int code, String message, String data);
}
