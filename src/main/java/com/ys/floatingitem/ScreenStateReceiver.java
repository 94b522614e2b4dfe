package com.ys.floatingitem;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the app's activities and the screen for a floating item the user has shown (state 1):
 * the item hides over activities the filter leaves out and shows again over the others, and goes
 * to the background when the app leaves the screen or the screen goes off. Registered on the
 * item's context as it is made; the item unregisters it on release. It stops following the
 * activities when its activity is destroyed or a newer item's receiver is made.
 */
public class ScreenStateReceiver extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {
    /**
     * The newest receiver. Making another retires this one's activity tracking, so only one
     * follows activities at a time.
     */
    private static ScreenStateReceiver active;

    private final Context context;
    private final Application application;
    private final boolean filterMode;
    private final List<Class<?>> targets;
    private final EventCallback callback;
    private int state;
    /**
     * The activities started and not stopped since the item was made over its activity, which
     * counts as started; one started before (a screen over the game) is not counted as it stops.
     */
    private final Set<Activity> startedActivities = new HashSet<>();

    ScreenStateReceiver(Context context, boolean filterMode, Class<?>[] targets, EventCallback callback) {
        this.context = context;
        // Lifecycle callbacks register only on the Application, which sees every activity of the
        // app.
        this.application = (Application) context.getApplicationContext();
        this.filterMode = filterMode;
        this.targets = Arrays.asList(targets);
        this.callback = callback;
        // This activity started before the callbacks were registered, so its start would otherwise
        // go unseen.
        if (context instanceof Activity) {
            startedActivities.add((Activity) context);
        }
        // Retired before this one registers, so the older receiver stops calling its own callback
        // on activity changes.
        if (active != null) {
            active.retire();
        }
        active = this;
        application.registerActivityLifecycleCallbacks(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // RECEIVER_NOT_EXPORTED still receives system broadcasts such as SCREEN_OFF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    /** 1: the user showed the item; 0: the user hid it, and it stays hidden whatever comes. */
    void setState(int state) {
        this.state = state;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only SCREEN_OFF is registered, so every delivery means the screen went off.
        callback.onBackground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // In state 0 a resume never shows the item.
        if (state == 1) {
            // Shown when membership matches the mode: a target resumed in mode true, or a
            // non-target in mode false. The class must match exactly; a subclass of a target
            // counts as a non-target.
            if (targets.contains(activity.getClass()) == filterMode) {
                callback.onShow();
            } else {
                callback.onHide();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Keyed by the activity, so a repeated start adds nothing.
        startedActivities.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop from an activity started before the item is not in the set, and is ignored.
        // Moving from A to B starts B before A stops, so the set is not empty in between and no
        // background fires.
        if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
            callback.onBackground();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the item's own activity counts. The screen-off registration stays until the item
        // releases it.
        if (activity == context) {
            retire();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    private void retire() {
        application.unregisterActivityLifecycleCallbacks(this);
        // A newer receiver may already hold active; it is left in place.
        if (active == this) {
            active = null;
        }
    }
}
