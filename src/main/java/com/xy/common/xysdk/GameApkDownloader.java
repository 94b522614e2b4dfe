/*
 * Downloads an update APK through the system DownloadManager, reports progress and the result
 * through a GameUpdateChecker.UpdateCallback, and then starts the package installer. The
 * constructor registers a receiver for completion and notification-click broadcasts. startDownload
 * clears the target folder, enqueues the request, saves the download id in VersionPrefs under
 * "apkDownloadId" and starts a Handler that polls the download's status. The receiver and the
 * poller each call onComplete, and the static completed flag keeps that call to one per download.
 * Assign callback before startDownload, because the poller copies the callback when it is created.
 */
package com.xy.common.xysdk;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.StringUtils;

import java.io.File;

public class GameApkDownloader {

    protected DownloadManager downloadManager;
    /**
     * Overwritten by each constructor with the URL's last path segment, for example "x/y/app.apk"
     * gives "app.apk". The download destination and both install paths use this name, so they
     * always agree on the file.
     */
    public static String apkFileName = "update.apk";
    /**
     * The receiver reads this field each time it fires, but the poller keeps the value it had when
     * startDownload ran.
     */
    public GameUpdateChecker.UpdateCallback callback;

    private String url;
    private String title;
    private String description;
    private String fileMd5;
    private DownloadCompleteReceiver receiver;
    /**
     * Static and replaced by every constructor, because the static install methods build their
     * paths from it.
     */
    private static Context appContext;
    /**
     * Cleared by startDownload. Whichever of the receiver or the poller sees success first calls
     * onComplete and sets this flag, so the other one skips the call.
     */
    public static boolean completed = false;
    private Handler progressHandler;
    /**
     * Counts consecutive polls that returned no byte information. A normal progress poll resets it
     * to zero.
     */
    static int retryCount = 0;

    /**
     * The receiver is registered here, and the only place that unregisters it is the receiver's
     * own handling of a successful download.
     */
    public GameApkDownloader(Context context, String url, String title, String desc, String fileMd5) {
        appContext = context;
        this.url = url;
        this.title = title;
        this.description = desc;
        this.fileMd5 = fileMd5;
        // If the URL has no '/', lastIndexOf returns -1 and the whole URL becomes the file name.
        apkFileName = url.substring(url.lastIndexOf("/") + 1);
        this.downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.receiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        context.registerReceiver(receiver, intentFilter);
        Logger.logError("ApkDownLoad url:"+url);
    }

    public void startDownload() {
        completed = false;
        retryCount = 0;
        // VersionPrefs.getLong returns -1 when the key is absent, so -1 means there is no earlier
        // download to cancel.
        long downloadId = VersionPrefs.getLong(appContext, "apkDownloadId");
        if(downloadId!=-1L) {
            downloadManager.remove(downloadId);
            VersionPrefs.removeKey(appContext,"apkDownloadId");
            Logger.logError("ApkDownLoad execute remove");
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.url));
        request.setTitle(this.title);
        request.setDescription(this.description);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        // On Q and later the file goes into the app-specific external Downloads folder. Earlier
        // versions use a public "apkDownloads" folder. installApk and installWithFileProvider
        // rebuild the same path from the same branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            File file = new File(this.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "apkDownloads");
            if (file.exists() && file.isDirectory()){
                // clearDirectory also deletes the folder itself, not only the files left from
                // earlier downloads.
                clearDirectory(file);
            }else {
                file.mkdirs();
            }
            request.setDestinationInExternalFilesDir(this.appContext, Environment.DIRECTORY_DOWNLOADS,"apkDownloads" + File.separator + apkFileName);
        }else {
            File file = Environment.getExternalStoragePublicDirectory("apkDownloads");
            if (file.exists() && file.isDirectory()){
                clearDirectory(file);
            }else {
                file.mkdirs();
            }
            request.setDestinationInExternalPublicDir("apkDownloads", apkFileName);
        }
        // The MIME type is derived from the URL's extension. MimeTypeMap returns null for an
        // extension it does not know.
        String extension = MimeTypeMap.getFileExtensionFromUrl(this.url);
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        request.setMimeType(mimeString);
        long id = downloadManager.enqueue(request);
        // Saved so the receiver can match broadcasts to this download, and so the next
        // startDownload can remove it.
        VersionPrefs.putLong(appContext,"apkDownloadId",id);
        progressHandler = new DownloadProgressHandler(id, downloadManager,callback);
        // Triggers the first poll immediately. Each later poll is scheduled by handleMessage
        // itself.
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Deletes files and subfolders depth-first, then deletes the folder that was passed in. A null
     * argument, a missing path or a path that is not a directory is a no-op.
     */
    public void clearDirectory(File file) {
        if(file!=null && file.exists() && file.isDirectory()){
            File[] files = file.listFiles();
            if(files!=null){
                for (File childFile:files){
                    if (childFile.isFile()){
                        childFile.delete();
                    }else if (childFile.isDirectory()){
                        clearDirectory(childFile);
                    }
                }
            }
            file.delete();
        }
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        DownloadCompleteReceiver() {
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            long currentId;
            // A completion broadcast carries a single id. A notification click carries an array,
            // and only its first id is used. Any other action yields 0.
            if(TextUtils.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE,intent.getAction())){
                currentId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
            }else if(TextUtils.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED,intent.getAction())){
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                currentId = ids[0];
            }else{
                currentId = 0L;
            }
            long downloadId = VersionPrefs.getLong(appContext, "apkDownloadId");
            // The id must be the stored one and the query must report success. queryStatus returns
            // -1 when the lookup fails, so that case is ignored too.
            if(currentId==downloadId && GameApkDownloader.queryStatus(downloadManager, downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                VersionPrefs.removeKey(appContext,"apkDownloadId");
                // Unregistering here stops later broadcasts from being handled. Because the stored
                // key has just been removed, a repeat broadcast would not match anyway.
                appContext.unregisterReceiver(receiver);
                if (callback != null && !completed) {
                    callback.onComplete();
                    completed = true;
                }
            }
        }
    }


    public void installApk() {
        // The APK path matches the destination that startDownload chose for the current SDK level.
        File apk = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apkDownloads")
                : Environment.getExternalStoragePublicDirectory("apkDownloads"), apkFileName);
        // A package whose MD5 is not the one given is deleted and told as a failed download.
        if (!TextUtils.isEmpty(fileMd5) && !fileMd5.equals(ApkDownloader.computeFileMd5(apk))) {
            apk.delete();
            if (callback != null) {
                callback.onFailed(0, 0);
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installWithFileProvider(appContext, apkFileName);
        }else{
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"apkDownloads"+File.separator+ apkFileName;
            installFromPath(appContext,filePath);
        }
    }

    /**
     * Returns the DownloadManager status column for the id. It returns -1 when no row matches or
     * the query throws.
     */
    public static int queryStatus(DownloadManager downloadManager, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        int status = -1;
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return status;
    }

    public static boolean installFromPath(Context context,String filePath){
        Intent intentInstall = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(filePath);
        // Returns false without starting anything when the file is missing, is not a regular file,
        // or is empty.
        if(apkFile.length() <= 0 || !apkFile.exists() || !apkFile.isFile()){
            return false;
        }
        intentInstall.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentInstall);
        return true;
    }

    /**
     * The authority is the package name plus ".fileprovider", so the manifest's provider must
     * declare that authority. The method returns true even when no activity can handle the intent.
     */
    public static boolean installWithFileProvider(Context context,String apkName) {

        File file ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            file = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "apkDownloads", apkName);
        }else {
            file = new File(Environment.getExternalStoragePublicDirectory("apkDownloads"), apkName);
        }
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider",file);
        mIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(mIntent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }



    /**
     * Polls one download on the thread whose Looper it was created on. Each poll reschedules
     * itself only while the download is still in progress.
     */
    private static class DownloadProgressHandler extends Handler {
        long downloadId;
        DownloadManager manager;
        GameUpdateChecker.UpdateCallback callback;
        public DownloadProgressHandler(long downloadId, DownloadManager downloadManager, GameUpdateChecker.UpdateCallback callback) {
            this.downloadId = downloadId;
            this.manager = downloadManager;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // Example: 5,000,000 of 20,000,000 bytes gives progress 25, bytes_so_far 5 and
            // total_size 20. The sizes are divided by 1000 twice, so they are decimal megabytes.
            int[] bytesAndStatus = this.queryBytesAndStatus(downloadId);
            float current = bytesAndStatus[0] * 1f,total = bytesAndStatus[1] * 1f;
            Logger.logError("current:"+current+"||toal:"+total);
            int progress = 0;
            // When both values are 0 or less, progress stays 0, which avoids dividing by a missing
            // total.
            if(bytesAndStatus[0]>0 || bytesAndStatus[1]>0){
                progress = (int) (( current/ total) * 100);
            }
            int bytes_so_far = (int)(current/1000/1000);
            int total_size = (int)(total/1000/1000);
            int currentROMSize = (int) StringUtils.availROMSize();
            Logger.logError("handleMessage bytesAndStatus[0]:"+bytesAndStatus[0]+"bytesAndStatus[1]:"+bytesAndStatus[1]+"bytesAndStatus[2]:"+bytesAndStatus[2]);
            // With a null callback nothing is rescheduled, so polling stops after the first
            // message.
            if(callback!=null){
                // The success and failure branches do not reschedule, so these are the final
                // polls.
                if(DownloadManager.STATUS_SUCCESSFUL==bytesAndStatus[2]){
                    if(!completed) {
                        callback.onComplete();
                        completed = true;
                    }
                }else if(DownloadManager.STATUS_FAILED==bytesAndStatus[2]){
                    // A failure is reported as low storage (status 1) when three times the APK
                    // size reaches the figure from availROMSize. For example, a size of 100 and
                    // 250 available gives 300 ≥ 250, so status 1. Otherwise status 0 is reported.
                    if(total_size * 3 >= currentROMSize){
                        Logger.logError("内存不足,下载失败且再尝试下载 bytesAndStatus[2]:"+bytesAndStatus[2]);
                        callback.onFailed(1,total_size);
                    }else{
                        Logger.logError("其他下载错误,下载失败且再尝试下载 bytesAndStatus[2]:"+bytesAndStatus[2]);
                        callback.onFailed(0,total_size);
                    }
                }else if(bytesAndStatus[0]<=0 && bytesAndStatus[1]<=0){
                    retryCount++;
                    if(retryCount > 10){
                        Logger.logError("404下载错误,下载失败且再尝试下载 bytesAndStatus[2]:"+bytesAndStatus[2]+"||i："+retryCount);
                        callback.onFailed(0,total_size);
                        retryCount = 0;
                    }else{
                        Logger.logError("失败回调 下载中 bytesAndStatus[2]:"+bytesAndStatus[2]+"||i："+retryCount);
                        callback.onProgress(progress, ""+bytes_so_far, ""+total_size);
                        this.sendEmptyMessageDelayed(0, 500);
                    }
                }else{
                    Logger.logError("下载中 bytesAndStatus[2]:"+bytesAndStatus[2]);
                    callback.onProgress(progress, ""+bytes_so_far, ""+total_size);
                    // Polls every 2 s while the download reports sizes.
                    this.sendEmptyMessageDelayed(0, 2000);
                    retryCount = 0;
                }
            }
        }
        private int[] queryBytesAndStatus(long downloadId) {
            // The defaults cover a missing row or a failed query. Status 0 matches no
            // DownloadManager status, so such a poll falls into the no-size-information retry
            // branch.
            int[] bytesAndStatus = new int[] { -1, -1, 0 };
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = null;
            try {
                c = manager.query(query);
                if (c != null && c.moveToFirst()) {
                    bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    Logger.logError("getBytesAndStatus bytesAndStatus[0]:"+bytesAndStatus[0]+"bytesAndStatus[1]:"+bytesAndStatus[1]+"bytesAndStatus[2]:"+bytesAndStatus[2]);
                }
            } catch (Exception ignored) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return bytesAndStatus;
        }
    }
}
