/*
 * Provides one process-wide Handler that passes every message to a single replaceable callback.
 * The holder class builds the instance on the first getInstance call, and the no-argument Handler
 * constructor binds it to that thread's Looper. setCallback must run before any message arrives,
 * because handleMessage calls callback without a null check.
 */
package com.xy.common.xysdk.util;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler {
    private MessageCallback callback;

    private MessageHandler() {
        // 私有构造函数
    }

    public static MessageHandler getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void handleMessage(Message msg) {
        // 将消息交给回调处理
        callback.onMessage(msg);
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }


    public interface MessageCallback {
        void onMessage(Message msg);
    }

    private static class InstanceHolder {
        private static final MessageHandler instance = new MessageHandler();
    }
}
