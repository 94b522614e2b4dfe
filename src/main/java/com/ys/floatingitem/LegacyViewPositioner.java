package com.ys.floatingitem;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A fixed item (move type 0) below API 25: outside an activity it is a toast window, which needs
 * no overlay permission there. No touch handling is installed for it, so the view takes taps itself.
 */
public class LegacyViewPositioner extends ViewPositioner {

    LegacyViewPositioner(Context context) {
        super(context);
        // An activity keeps the parent's application window; only other contexts switch to a toast
        // window.
        if (!(context instanceof Activity)) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        // The only driver here that gives the tap listener to the view itself.
        view.setOnClickListener(listener);
    }
}
