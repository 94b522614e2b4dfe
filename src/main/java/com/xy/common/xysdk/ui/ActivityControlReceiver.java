package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "activity_control" broadcast for one activity. Its int extra close_all says why:
 * 1 exit, 2 login done, 3 and 8 login flow ended, 5 verification done, 6 account switch.
 * An SDK screen closes on any of them, except the forgot-password screen on 2, which sends 2
 * itself to close the screens behind it and stays to log in again. The game's activity closes
 * only on 1.
 */
public class ActivityControlReceiver extends BroadcastReceiver {

    private final Activity activity;

    public ActivityControlReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads 0 and is ignored.
        int closeAll = intent.getIntExtra(BaseControlActivity.CONTROL_CLOSE_ALL, 0);
        // An activity already finishing is not finished a second time.
        if (closeAll == 0 || activity.isFinishing()) {
            return;
        }
        // The game's own activity closes only on exit (1).
        if (!(activity instanceof BaseControlActivity)) {
            if (closeAll == 1) {
                activity.finish();
            }
            return;
        }
        if (closeAll == 2 && activity instanceof XYForgetPWActivity) {
            return;
        }
        activity.finish();
    }

    /**
     * Closes every screen and starts the app again from its launcher activity.
     */
    public static void restartApp(Activity activity) {
        Intent close = new Intent("activity_control");
        close.putExtra(BaseControlActivity.CONTROL_CLOSE_ALL, 1);
        // Limits the broadcast to this app's own receivers.
        close.setPackage(activity.getPackageName());
        activity.sendBroadcast(close);
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Null when the package has no launcher activity; the screens then just close and nothing
        // restarts.
        if (launch != null) {
            // NEW_TASK and CLEAR_TASK start the launcher activity in a fresh, empty task.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(launch);
        }
        // Finished directly as well, whether or not it has a receiver registered.
        activity.finish();
    }
}
