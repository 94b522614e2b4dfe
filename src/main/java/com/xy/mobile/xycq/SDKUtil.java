/*
 * Connects MainActivity with the XY SDK through static methods. onCreate registers an empty update
 * callback, initializes the SDK and starts login. On login success, the Egret player is loaded
 * with a URL built from the login and config values, the external interfaces and MessageManager
 * are set up, and the game view replaces the launcher. Logout pauses the player, shows the
 * launcher and logs in anew. A back press leads to the SDK exit flow, which kills the process on
 * success.
 */
package com.xy.mobile.xycq;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginCallback;

import org.json.JSONObject;

public class SDKUtil
{
    /**
     * Set by MainActivity.onCreate before onCreate here is called; every method below dereferences
     * it.
     */
    static MainActivity appActivity;
    private static boolean isCanExit = true;
    /**
     * These fixed strings are appended unchanged to the game URL as channel, qudao, debug and
     * platformId.
     */
    static String channel="522";
    static String qudao = "522";
    static String debug = "0";
    static String platformId = "63";

    public static void onCreate(Bundle savedInstanceState)
    {
        XYSdk.setUpdateCallBack(appActivity, new XYUpdateCallback() {
            @Override
            public void onUpdateStatus(boolean isUpdateFinish) {
            }
        });

        //初始化SDK
        XYSdk.onCreate(appActivity);

        loginSdk();
    }

    public static void loginSdk() {
        XYSdk.login(appActivity, new XYLoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo userInfo) {
                // Integer.valueOf throws NumberFormatException when the SDK id is not a decimal
                // integer, which ends this callback before the game loads.
                appActivity.userid = Integer.valueOf(userInfo.id);
                Log.e(appActivity.TAG, "成功登录" );
                // Called before the URL is built so that, below Android P, safeTop already holds
                // the status bar height.
                appActivity.getCutoutInfor();

                //初始化成功后，加载游戏
                if (!appActivity.nativeAndroid.initialize(APPConfig.ins.getAPP_gameUrl()
                        + "?userid="+appActivity.userid
                        +"&safeTop="+appActivity.screenTopMargin
                        +"&platformId="+platformId
                        +"&qudao="+ qudao
                        +"&channel="+channel
                        +"&Token="+userInfo.token
                        +"&debug="+debug
                        +"&ingameVersion=" + APPVersion.ins.getIngameVersion()
                     )) {
                    // On failure the launcher layout stays visible and no interfaces are
                    // registered.
                    Toast.makeText(appActivity,"Initialize native failed.", Toast.LENGTH_LONG).show();
                    return;
                }

                appActivity.setExternalInterfaces();
                MessageManager.ins.initMsgs(appActivity);

                // The content view is swapped last, after the player is initialized and its
                // interfaces are registered.
                appActivity.setContentView(appActivity.nativeAndroid.getRootFrameLayout());
            }

            @Override
            public void onLoginCancel() {

                Toast.makeText(appActivity,"取消登录成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoginError(String errMsg) {
                // A login error starts a new login at once, so every failure opens the login
                // again.
                loginSdk();
            }

            @Override
            public void indexWeb() {

            }

            @Override
            public void refresh() {

            }

            @Override
            public void onLogout() {
                Log.i("xy", "logout success");
                // Pauses the running game, shows the launcher and opens login again; a later
                // success initializes the player with the new user's URL.
                onSDKLogout();
                appActivity.showLoginBg();
                loginSdk();
            }
        });
    }


    public static void onBackPressed() {

        // isCanExit is reset before exitGame, so every back press reaches XYSdk.exit.
        isCanExit = true;
        exitGame();
    }

    public static boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Always returns false; MainActivity ignores the result.
        return false;
    }

    public static void dispatchKeyEvent(final KeyEvent event)
    {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {

            }
        }
    }

    public static void onSDKLogout()
    {
        //退出登录游戏处理
        appActivity.nativeAndroid.pause();
    }

    public static void exitGame() {
        if(!isCanExit){
            return;
        }
        isCanExit = false;
        // 在用户确认退出之后在onExitSuccess回调正式退出游戏

        XYSdk.exit(appActivity, new XYExitCallback() {
            @Override
            public void onExitSuccess() {
                // The player is exited and the activity finished only after a login has set
                // userid; the process is killed in either case.
                if (appActivity.nativeAndroid != null && appActivity.userid != 0) {
                    appActivity.nativeAndroid.exitGame();
                    appActivity.finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onExitCancel() {
            }
        });
    }

    /**
     * Ends the running game and loads it again for the same login: the game URL carries the
     * in-game version just set (message's "ingameVersion", kept by APPVersion).
     */
    public static void restartGame(JSONObject message)
    {
        // Replays the callback and user held by XYLoginCenter, so the in-game version in the new
        // URL is whatever APPVersion holds at that moment; message is not read here.
        appActivity.nativeAndroid.exitGame();
        XYLoginCenter.callback.onLoginSuccess(XYLoginCenter.getUser());
    }
}
