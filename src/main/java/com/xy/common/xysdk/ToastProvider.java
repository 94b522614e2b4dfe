package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;

import com.dovar.dtoast.DToast;
import com.dovar.dtoast.inner.IToast;

import java.lang.ref.WeakReference;

/**
 * Makes the SDK's toasts through DToast. A context that is not an Activity shows its toasts over
 * the bound activity, if one is bound and alive.
 */
public class ToastProvider {
    /**
     * Weak, so a destroyed bound activity can still be garbage-collected.
     */
    private static WeakReference<Activity> bound;

    /** A toast whose view the caller sets. */
    public static IToast createToast(Context context) {
        return DToast.make(host(context));
    }

    /** A toast with the default view, whose TextView tv_content takes the text. */
    public static CustomToast create(Context context) {
        return new CustomToast(DToast.make(host(context)));
    }

    public static void cancelAll() {
        DToast.cancelAll();
    }

    public static void bindActivity(Activity activity) {
        bound = new WeakReference<>(activity);
    }

    /** Takes the toast away and forgets the bound activity. */
    public static void release() {
        DToast.cancelAll();
        // With bound null, every toast after this uses the context it is given.
        bound = null;
    }

    private static Context host(Context context) {
        Activity activity = bound == null ? null : bound.get();
        // An Activity context is used as it is; any other context gets the bound activity, unless
        // none is bound or it is gone or finishing.
        if (context instanceof Activity || activity == null || activity.isFinishing()) {
            return context;
        }
        return activity;
    }
}
