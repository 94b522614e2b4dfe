package cn.com.chinatelecom.account.sdk.inter;

import android.view.View;

/** Stand-in for China Telecom's one-click sign-in SDK: the auth page, as a click listener sees it. */
public interface UiHandler {
    View findViewById(int id);

    /** Goes on with the tapped action that the listener held back. */
    void continueExecution();
}
