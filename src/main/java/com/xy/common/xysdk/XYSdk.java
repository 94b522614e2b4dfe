package com.xy.common.xysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.xy.common.xysdk.Interface.XYResultCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.util.StringUtils;

/**
 * The game's entry to the SDK: static calls that hand on to XYSdkPresenter. The game names its
 * values in its own order; each call passes them on by meaning, in the order the presenter takes.
 */
public class XYSdk {

    /**
     * The id this game is registered under on the platform, the one the game reports its servers
     * with (MessageManager.submitExtendData).
     */
    private static final String GAME_ID = "324";

    public static void attachBaseContext(Application application) {
        // Hands the application, GAME_ID and Boolean.TRUE to the presenter's init.
        XYSdkPresenter.init(application, GAME_ID, Boolean.TRUE);
    }

    /**
     * Keeps the game's update callback and runs the update check, whose answer also releases the
     * login wait (XYLoginCenter.initCountDownLatch).
     */
    public static void setUpdateCallBack(Activity activity, XYUpdateCallback callback) {
        // The callback is set before the check starts, so the check's answer has a callback to
        // reach.
        XYSdkPresenter.setUpdateCallBack(callback);
        XYSdkPresenter.checkUpdate(activity);
    }

    public static void onCreate(Activity activity) {
        XYSdkPresenter.onCreate(activity);
    }

    public static void login(Activity activity, XYLoginCallback callback) {
        XYSdkPresenter.login(activity, callback);
    }

    public static void logout(Activity activity) {
        XYSdkPresenter.logout(activity);
    }

    public static void exit(Activity activity, XYExitCallback callback) {
        XYSdkPresenter.exit(activity, callback);
    }

    public static void onResume(Activity activity) {
        XYSdkPresenter.onResume(activity);
    }

    public static void onStart(Activity activity) {
        XYSdkPresenter.onStart(activity);
    }

    public static void onPause(Activity activity) {
        XYSdkPresenter.onPause(activity);
    }

    public static void onStop(Activity activity) {
        XYSdkPresenter.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        XYSdkPresenter.onDestroy(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        XYSdkPresenter.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The presenter takes (roleId, gorderId, gameName, serviceName, remark, extra, money,
     * productId, callBackUrl, channel, type, tag, gameChannel): gameName is the player's name in
     * the game (the role name), remark the product name, type the role level and gameChannel the
     * server id.
     */
    public static void recharge(Activity activity, XYPayCallback callback, String money, String gameOrderId,
                                String productId, String productName, String serverId, String serverName,
                                String uid, String roleId, String roleName, String roleLevel,
                                String notifyUrl, String ext1, String ext2) {
        // Every role call here records the role first, and customer service sends along the role
        // recorded last.
        setRole(serverId, roleId, roleName);
        // By meaning: roleId, gameOrderId as gorderId, roleName as gameName, serverName,
        // productName as remark, ext2 as extra, money, productId, notifyUrl as callBackUrl, uid as
        // channel, roleLevel as type, ext1 as tag and serverId as gameChannel.
        XYSdkPresenter.recharge(activity, callback, roleId, gameOrderId, roleName, serverName, productName,
                ext2, money, productId, notifyUrl, uid, roleLevel, ext1, serverId);
    }

    /**
     * A new role starts at level 1.
     */
    public static void createRole(Activity activity, String uid, String serverId, String serverName, String roleId,
                                  String roleName, String createTime, XYResultCallback callback) {
        setRole(serverId, roleId, roleName);
        // Only uid, roleName and serverId go on, followed by the two "1"s; createTime, serverName,
        // roleId and the callback are not passed.
        XYSdkPresenter.createRole(activity, uid, roleName, serverId, "1", "1");
    }

    public static void updateRoleGrade(Activity activity, String uid, String serverId, String serverName, String roleId,
                                       String roleName, String roleLevel, XYResultCallback callback) {
        setRole(serverId, roleId, roleName);
        // Only roleId and roleName reach the presenter; uid, roleLevel and the callback are not
        // passed.
        XYSdkPresenter.updateRoleGrade(activity, roleId, roleName);
    }

    public static void playLog(Activity activity, String uid, String serverId, String serverName, String roleId,
                               String roleName, String roleLevel, XYResultCallback callback) {
        setRole(serverId, roleId, roleName);
        // The trailing "0" is passed as given; serverName, roleId and the callback are not passed.
        XYSdkPresenter.playLog(activity, uid, roleName, serverId, roleLevel, "0");
    }

    /**
     * Opened by a tap on the float ball.
     */
    public static void getXYUserCenter(Activity activity) {
        // Started straight from the given activity, not through the presenter.
        activity.startActivity(new Intent(activity, XYUserCenterActivity.class));
    }

    /**
     * The role last reported, which customer service sends along.
     */
    private static void setRole(String serverId, String roleId, String roleName) {
        // These are static fields, so only the latest role is kept, and each role call overwrites
        // all three.
        StringUtils.sid = serverId;
        StringUtils.roleId = roleId;
        StringUtils.roleName = roleName;
    }
}
