package com.sh.data;

import com.sh.msg.MessageManager;
import com.xy.mobile.xycq.MainActivity;

/**
 * Data of the player the game runs for.
 */
public class APPData {
    public static APPData ins = new APPData();

    /**
     * The logged-in user's id, which names the log files; "" before a login.
     */
    public String getUsername() {
        // A userid of 0 counts as no login, the same as when the activity is not set yet.
        MainActivity activity = MessageManager.ins.mainBaseActivity;
        return activity == null || activity.userid == 0 ? "" : String.valueOf(activity.userid);
    }
}
