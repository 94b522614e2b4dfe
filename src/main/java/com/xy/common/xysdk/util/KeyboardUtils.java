package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard. The screens call it under several names; all do the same.
 */
public class KeyboardUtils {

    /**
     * Hides the keyboard that the view's window shows.
     */
    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing input service makes this a no-op. Flag 0 hides the keyboard
        // whether it was opened implicitly or explicitly.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same as hideSoftInput(View, Context).
     */
    public static void hideKeyboard(View view, Context context) {
        hideSoftInput(view, context);
    }

    public static void closeKeyboard(View view, Context context) {
        hideSoftInput(view, context);
    }

    /**
     * Hides the keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // The decor view's token is the window's own, so the keyboard can be hidden even when
        // nothing has focus.
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView(), activity);
    }
}
