package com.dovar.dtoast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dovar.dtoast.inner.IToast;

/**
 * Stand-in for the DToast library (com.dovar.dtoast), a small working toast over
 * android.widget.Toast: its default view is the app's layout "dtoast_default" (a TextView
 * tv_content); showing a toast replaces the one on screen.
 */
public class DToast implements IToast {
    private static Toast current;
    private final Toast toast;

    private DToast(Context context) {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        int layout = context.getResources().getIdentifier("dtoast_default", "layout", context.getPackageName());
        toast.setView(LayoutInflater.from(context).inflate(layout, null));
    }

    public static IToast make(Context context) {
        return new DToast(context);
    }

    /** Takes the toast on screen away. */
    public static void cancelAll() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    @Override
    public View getView() {
        return toast.getView();
    }

    @Override
    public IToast setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public IToast setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public void show() {
        cancelAll();
        current = toast;
        toast.show();
    }
}
