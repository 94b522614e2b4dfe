package com.xy.common.xysdk;

import android.view.View;

import com.dovar.dtoast.inner.IToast;

/** A toast with the default view (TextView tv_content), placed by gravity and offsets. */
public class CustomToast {
    private final IToast toast;

    CustomToast(IToast toast) {
        this.toast = toast;
    }

    public View getView() {
        return toast.getView();
    }

    /**
     * Returns this so that setPosition and show can be chained. The offsets go to IToast
     * unchanged.
     */
    public CustomToast setPosition(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public void show() {
        toast.show();
    }
}
