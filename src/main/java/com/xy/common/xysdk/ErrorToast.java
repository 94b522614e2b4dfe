/*
 * Shows a DToast with a message at the bottom centre of the screen, and does nothing if the
 * context or message is null.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dovar.dtoast.DToast;
import com.dovar.dtoast.inner.IToast;

public class ErrorToast {
    public static void showToast(Context activity,String msg){
        //context 或消息为空时不显示
        if (activity == null){
            return;
        }
        if (msg==null){
            return;
        }
        IToast iToast = DToast.make(activity);
        // The text view id is looked up by name in the host package at runtime; if it is missing
        // the toast still shows, just without the message.
        TextView tvContent = iToast.getView().findViewById(activity.getResources().getIdentifier("tv_content", "id", activity.getPackageName()));
        if (tvContent!=null){
            tvContent.setText(msg);
        }
        // Offset 200 lifts the toast up from the bottom edge.
        iToast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 200).show();
    }
}
