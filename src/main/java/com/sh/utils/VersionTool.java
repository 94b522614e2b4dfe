package com.sh.utils;

import android.os.Handler;
import android.os.Looper;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;
import com.xy.mobile.xycq.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hot update of the game's files. The game names the server's version; the versions between ours
 * and that one come from the zip server's list (APPVersion.initRemoteVersion), and each one's
 * zips are downloaded to preloadPath/<version>/ and unpacked into the game's folder, in order.
 * The game then gets "ResVersionFinish" with the version reached. Steps that touch APPVersion run
 * on the main thread, downloads on a thread of their own.
 */
public class VersionTool {
    public static VersionTool ins = new VersionTool();

    /**
     * Runs on the main thread, like every step that touches APPVersion. Equal versions finish at
     * once, without fetching the version list.
     */
    public void handleRemoteVersion(final String version) {
        onMain(new Runnable() {
            @Override
            public void run() {
                APPVersion.ins.setRemoteVerison(version);
                if (APPVersion.ins.checkVersionEqual()) {
                    finishUpdate();
                    return;
                }
                APPVersion.ins.initRemoteVersion();
                nextVersion(0);
            }
        });
    }

    /**
     * Applies the next version of needVersionList, then the one after it; a failed download or
     * unpack stops the update (MessageManager.updateState false) at the last version applied.
     */
    private void nextVersion(final int done) {
        List<String> left = APPVersion.ins.needVersionList;
        // The chain of calls ends only when needVersionList is empty or updateState is false. done
        // only feeds the progress log.
        if (!MessageManager.ins.updateState || left == null || left.isEmpty()) {
            finishUpdate();
            return;
        }
        final List<String> urls = new ArrayList<>();
        urls.add(APPVersion.ins.getRemoteVersionZip());
        final String version = APPVersion.ins.getCurLoadVersion();
        // zipArr is drained here on the main thread, in order, so the download thread works only
        // on its own list, urls.
        while (!APPVersion.ins.zipArr.isEmpty()) {
            urls.add(APPConfig.ins.getString("zipServer") + version + "/" + APPVersion.ins.zipArr.remove(0));
        }
        final String cacheDir = APPConfig.ins.getAPP_preloadPath() + version + "/";
        final String gameDir = APPConfig.ins.getAPP_gameDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                // Stops at the first failed download or unpack. Zips before it stay unpacked in
                // gameDir.
                for (int i = 0; ok && i < urls.size(); i++) {
                    String url = urls.get(i);
                    // The cache name is the url's last segment, so ".../1.0.3/b.zip" is saved as
                    // cacheDir + "b.zip".
                    String zip = cacheDir + url.substring(url.lastIndexOf('/') + 1);
                    ok = FileTool.downloadFile(url, zip) && FileTool.unzip(zip, gameDir);
                }
                final boolean applied = ok;
                // The result goes back to the main thread, which alone advances APPVersion.
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (applied) {
                            APPVersion.ins.setVersion(version);
                            APPVersion.ins.addVersionInfo(version);
                            MessageDialog.ins.Log("热更新完成:" + version + " (" + (done + 1) + "/" + APPVersion.ins.totalZipLen + ")");
                        } else {
                            MessageManager.ins.updateState = false;
                            MessageDialog.ins.Log("热更新失败:" + version);
                        }
                        // Also called after a failure; there updateState is false, so this call
                        // finishes the update.
                        nextVersion(done + 1);
                    }
                });
            }
        }).start();
    }

    private void finishUpdate() {
        APPVersion.ins.dispose();
        APPVersion.ins.reload();
        // The version sent is the one read after reload.
        MessageManager.ins.sendMsg("ResVersionFinish", APPVersion.ins.getVersion());
    }

    /**
     * Switches the game to an in-game version it has unpacked, and has the game restarted on it.
     * (The method name's spelling is the callers'.)
     */
    public void handleInGameVerion(final String version) {
        onMain(new Runnable() {
            @Override
            public void run() {
                APPVersion.ins.setIngameVersion(version);
                JSONObject message = new JSONObject();
                try {
                    message.put("ingameVersion", version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKUtil.restartGame(message);
            }
        });
    }

    /**
     * Stops an update that is running, deletes every downloaded version and the game's folder,
     * and starts again from the versions the app ships with.
     */
    public void clearAllVersion() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Set first so that a running update finishes at its next step instead of applying
                // more versions.
                MessageManager.ins.updateState = false;
                if (APPVersion.ins.versionObj != null) {
                    // Keys are copied first so the deletes do not run while an iterator over
                    // versionObj is live.
                    List<String> versions = new ArrayList<>();
                    Iterator<String> keys = APPVersion.ins.versionObj.keys();
                    while (keys.hasNext()) {
                        versions.add(keys.next());
                    }
                    for (String version : versions) {
                        APPVersion.ins.deleteCacheVersion(version);
                    }
                }
                FileTool.delete(APPConfig.ins.getAPP_gameDir());
                APPVersion.ins.dispose();
                APPVersion.ins.init(MessageManager.ins.mainBaseActivity);
            }
        });
    }

    private static void onMain(Runnable task) {
        // Posts even when called from the main thread, so the task always runs later and never
        // inline.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
