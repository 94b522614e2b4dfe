package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;

/**
 * The game's login callback, kept by XYLoginCenter for the whole session.
 */
public interface XYLoginCallback {

    /**
     * Posted on the main thread 500 ms after the login finishes.
     */
    void onLoginSuccess(XYUserInfo userInfo);

    void onLoginCancel();

    void onLoginError(String errMsg);

    /**
     * The user centre asks the game to open its home page.
     */
    void indexWeb();

    /**
     * The user centre asks the game to reload.
     */
    void refresh();

    /**
     * Called from XYLoginCenter.logout after the session has been cleared.
     */
    void onLogout();
}
