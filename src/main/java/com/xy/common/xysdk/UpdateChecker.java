/*
 * Checks a server for a newer app package and starts its download. checkUpdate fetches the version
 * JSON on a new thread, packs its fields into a Bundle, and posts message 1 to a Handler, so
 * downloadUpdate runs on the thread that created the checker. An empty reply posts message 2,
 * which the handler ignores. The download URL and MD5 reach ApkDownloader through static fields on
 * StringUtils. From API 23, downloadUpdate only requests the permissions in
 * StringUtils.permissionsREAD with request code 200 and does not start the download itself.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xy.common.xysdk.util.HttpUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    private boolean updateChecked = false;
    private boolean downloadStarted = false;
    private boolean dialogShown = false;
    private ApkDownloader downloader;
    /**
     * Handler() with no Looper argument binds to the creating thread's Looper, so the checker must
     * be built on a thread that has one, such as the main thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle data = msg.getData();
                int newVersion = data.getInt("versionCode");
                StringUtils.downloadUrl = data.getString("downloadUrl");
                StringUtils.fileMd5 = data.getString("fileMd5");
                boolean important = data.getBoolean("important");
                Logger.logInfo("-------" + StringUtils.downloadUrl);
                downloadUpdate();
            }
        }
    };
    private Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        (new Thread() {
            @Override
            public void run() {
                String content = HttpUtils.fetchUrlContent("https://www.sdk-update.example/mobile/version");
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        // versionCode arrives as a string and is converted to int. A missing key
                        // throws JSONException, which is printed, and nothing is posted.
                        int latestVersion = Integer.valueOf(json.getString("versionCode")).intValue();
                        String downloadUrl = json.getString("download");
                        String fileMd5 = json.getString("fileMd5");
                        String versionName = json.getString("versionName");
                        String fileName = json.getString("fileName");
                        boolean important = json.getBoolean("important");
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putInt("versionCode", latestVersion);
                        data.putString("versionName", versionName);
                        data.putString("downloadUrl", downloadUrl);
                        data.putString("fileMd5", fileMd5);
                        data.putString("fileName", fileName);
                        data.putBoolean("important", important);
                        msg.setData(data);
                        updateHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * From API 23 the cast needs the context to be an Activity.
     */
    private void downloadUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0及以上先申请读写权限
            ((Activity) context).requestPermissions(StringUtils.permissionsREAD, 200);
        } else {
            // The downloader is created once and reused, so its completion receiver is registered
            // only once per checker.
            if (downloader == null) {
                downloader = new ApkDownloader(context, StringUtils.downloadUrl,
                        "Demo游戏会员", "", StringUtils.fileMd5);
            }
            downloader.startDownload();
        }
    }
}
