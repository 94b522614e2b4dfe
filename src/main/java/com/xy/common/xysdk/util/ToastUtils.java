/*
 * Shows a custom toast from ToastProvider, with the message placed in its "tv_content" view and
 * the toast positioned by gravity and offsets. A null context or null content makes showToast do
 * nothing. bindActivity and release pass straight through to ToastProvider.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.xy.common.xysdk.CustomToast;
import com.xy.common.xysdk.ToastProvider;

public class ToastUtils {
    public static void showToast(Context context, String content, int gravity, int xOffset, int yOffset) {
        if (context == null) {
            return;
        }
        if (content == null) {
            return;
        }
        final CustomToast toast = ToastProvider.create(context);
        TextView tvMessage = toast.getView().findViewById(ResourceIdResolver.getIdentifier(context,"id","tv_content"));
        // If the layout has no tv_content view, the toast still shows but without the message.
        if (tvMessage != null)
            tvMessage.setText(content);
        toast.setPosition(gravity, xOffset, yOffset).show();
    }

    public static void showToastAtBottom(Context context, String content){
        // Bottom-centred, with a y offset of 100.
        showToast(context,content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,100);
    }

    public static void showNetworkErrorToast(Context context) {
        showToastAtBottom(context,"网络异常，请检查网络连接");
    }

    public static void bindActivity(Activity activity) {
        ToastProvider.bindActivity(activity);
    }

    public static void release() {
        ToastProvider.release();
    }

}
