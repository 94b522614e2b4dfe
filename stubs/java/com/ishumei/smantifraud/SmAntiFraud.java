package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;

import java.util.UUID;

/**
 * Stand-in for Shumei's anti-fraud SDK (com.ishumei.smantifraud), plain: no risk server is reached.
 * The device id is a stable id derived from ANDROID_ID, known once create ran, and handed to the
 * registered callback as the server's id; tracked actions are written to the log.
 */
public class SmAntiFraud {
    private static IServerSmidCallback callback;
    private static String deviceId = "";

    public interface IServerSmidCallback {
        void onSuccess(String smid);

        void onError(int code);
    }

    public static class SmOption {
        String organization, appId;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
        }

        public void setArea(String area) {
        }
    }

    public static void registerServerIdCallback(IServerSmidCallback serverIdCallback) {
        callback = serverIdCallback;
    }

    public static void create(Context context, SmOption option) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = UUID.nameUUIDFromBytes(("smid:" + option.organization + androidId).getBytes()).toString();
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    /** Empty until create ran. */
    public static String getDeviceId() {
        return deviceId;
    }

    public static void track(String action, String value, MotionEvent event) {
        Log.i("SmAntiFraud", "track " + action + " " + value);
    }
}
