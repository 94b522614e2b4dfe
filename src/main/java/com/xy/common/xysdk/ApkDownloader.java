/*
 * Downloads an updated APK through the system DownloadManager, checks the file's MD5 against an
 * expected value, and opens the package installer when they match. The constructor registers a
 * receiver for download-complete broadcasts. startDownload cancels any earlier download whose id
 * is kept in PrefsHelper under "apkDownloadId", empties the target folder, enqueues the new
 * request and stores its id. The receiver acts only on that stored id: it checks the status,
 * hashes the file, and on a match installs through a FileProvider content URI from API 24 or a
 * file URI below it; on a mismatch it deletes the file and shows a toast.
 */
package com.xy.common.xysdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ParamStore;
import com.xy.common.xysdk.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class ApkDownloader {
    private Context context;
    private DownloadManager downloadManager;
    private DownloadCompleteReceiver completeReceiver;
    private String title;
    private String description;
    private String downloadUrl;
    /**
     * Compared with computeFileMd5's lowercase 32-digit hex string using a case-sensitive equals,
     * so only a lowercase value can match.
     */
    private String expectedMd5;
    public ApkDownloader(Context context, String downloadUrl, String title, String description, String fileMd5) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.title = title;
        this.description = description;
        this.expectedMd5 = fileMd5;
        // The receiver reads this name back to build the install path and returns early if it is
        // empty. It is reset to "" after a verified install, so the name must be set again before
        // another install can run.
        ParamStore.putParam(context,"apkDownloadName", "xyToken.apk");
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        completeReceiver = new DownloadCompleteReceiver();
        // Registered on the passed context; onReceive unregisters it only after a matching,
        // successful download.
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    public void startDownload() {
        // getPrefLong returns -1 when no id is stored, so -1 means there is no earlier download to
        // cancel.
        long downloadId = PrefsHelper.getPrefLong(context, "apkDownloadId");
        if (downloadId != -1) {
            // Removing the earlier download stops it and deletes its file, so it does not keep
            // writing to the same target as the new request.
            downloadManager.remove(downloadId);
            PrefsHelper.removePref(context, "apkDownloadId");
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(title);
        request.setDescription(description);
        // Both mobile and Wi-Fi are allowed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // The notification shows progress and stays after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        // An existing folder is removed with its contents, so no stale APK is left; a missing one
        // is created.
        File oldDir = apkDir();
        if(oldDir.exists() && oldDir.isDirectory()){
            deleteDirectory(oldDir);
        }else {
            oldDir.mkdirs();
        }
        // This is the same path the receiver later hashes and installs.
        request.setDestinationUri(Uri.fromFile(new File(apkDir(), "xyToken.apk")));
        // The extension comes from the last path segment of the URL; for example, ".../game.apk"
        // gives "apk". An extension with no known type gives a null MIME type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String type = mimeTypeMap.getMimeTypeFromExtension(extension);
        request.setMimeType(type);
        // enqueue returns the download id. Saving it lets the receiver tell this download apart
        // from other completion broadcasts.
        PrefsHelper.savePrefLong(context, "apkDownloadId", downloadManager.enqueue(request));
    }
    /**
     * Where the token app goes: from API 29 the app's own download folder, as public folders other
     * than the standard ones are refused there; below, the public apkDownloads folder.
     */
    private File apkDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apkDownloads")
                : Environment.getExternalStoragePublicDirectory("apkDownloads");
    }

    /**
     * Depth-first: files are deleted first, then subfolders recursively, then the folder itself,
     * because a directory can only be deleted once it is empty. Null or non-directory input does
     * nothing, and failed deletes are ignored.
     */
    public void deleteDirectory(File file) {
        if (file == null) {
            return;
        }
        if(file.exists() && file.isDirectory()){
            File[] list = file.listFiles();
            for (File f : list) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteDirectory(f);
                }
            }
            file.delete();
        }
    }
    /**
     * Resolves fileName inside apkDir() and shares it through FileProvider under the authority
     * packageName + ".fileprovider". That provider must be configured with a path covering the
     * folder, or getUriForFile throws. The read grant lets the installer open the file. Returns
     * true whenever no exception is thrown.
     */
    public boolean installApk(Context context, String fileName) {
        File file = new File(apkDir(), fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
        context.startActivity(intent);
        return true;
    }
    public boolean installApkByPath(Context context, String fileName){
        boolean result = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(fileName);
        // length() is 0 for a missing file, so the first test already rejects it.
        if(file.length() > 0 && file.exists() && file.isFile()){
            intent.setDataAndType(Uri.parse("file://" + fileName),"application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = true;
        }
        return result;
    }
    /**
     * An inner class, so it reads the outer download manager, the expected MD5 and apkDir().
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of 0 never equals a stored id or the absent value -1, so a broadcast
            // without an id is ignored.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long savedDownloadId = PrefsHelper.getPrefLong(ApkDownloader.this.context, "apkDownloadId");
            if (completeDownloadId == savedDownloadId) {
                // queryDownloadStatus gives -1 when the download's row is gone, which fails the
                // success check.
                int downloadStatus = queryDownloadStatus(downloadManager, savedDownloadId);
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    String downloadedFile = new File(apkDir(), "xyToken.apk").getPath(); //下载的文件路径,也可以在downloadManager.query中通过DownloadManager.COLUMN_LOCAL_FILENAME字段获取
                    PrefsHelper.removePref(ApkDownloader.this.context, "apkDownloadId");
                    // Unregistering here means this receiver handles one successful download and
                    // then stops.
                    ApkDownloader.this.context.unregisterReceiver(completeReceiver);
                    // This is the bare file name, "xyToken.apk", not a path; both install routes
                    // join it with the folder.
                    String path = (String) ParamStore.getParam(context, "apkDownloadName", "");
                    if(StringUtils.isEmpty(path)){
                        return;
                    }
                    // computeFileMd5 returns null on any read error, and the null check below
                    // treats that as a mismatch.
                    String downloadedMd5 = computeFileMd5(new File(downloadedFile));
                    Logger.logInfo("old:" + downloadedMd5 + "||new :" +expectedMd5);
                    if(downloadedMd5 != null && downloadedMd5.equals(expectedMd5)){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API Level >= 24, 即 Android 7.0及以上用这种方式安装apk，否则用下面的方式
                            ApkDownloader.this.installApk(ApkDownloader.this.context, path);
                        } else { // API Level < 24, 即 Android 7.0以下用这种方式安装apk
                            // Builds external storage root/apkDownloads/name, the same folder
                            // apkDir() returns below API 29.
                            String filePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                                    .append(File.separator)
                                    .append("apkDownloads")
                                    .append(File.separator)
                                    .append(path).toString();
                            ApkDownloader.this.installApkByPath(ApkDownloader.this.context, filePath);
                        }
                        ParamStore.putParam(context, "apkDownloadName", "");
                    }else {
                        // The mismatched file is deleted so it is never installed later. The toast
                        // says the download was faulty and has been deleted.
                        new File(downloadedFile).delete();
                        StringUtils.toastActivity(ApkDownloader.this.context, "下载文件有误，已删除");
                    }
                }
            }
        }
    }

    /**
     * Returns the DownloadManager STATUS_* value for the id, or -1 when no row exists. The finally
     * block closes the cursor even on the early return.
     */
    public static int queryDownloadStatus(DownloadManager downloadManager, long downloadId) {
        Cursor cursor = null;
        try {
            DownloadManager.Query query = (new DownloadManager.Query()).setFilterById(downloadId);
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Memory-maps the whole file read-only and feeds it to MD5. BigInteger with signum 1 reads the
     * digest as positive, and %032x pads it to 32 lowercase hex digits; for example, a digest
     * starting 0x0a gives "0a…" rather than "a…". Any exception yields null.
     */
    public static String computeFileMd5(File f) {
        String value = null;
        FileInputStream inputStream = null;
        try{
            inputStream = new FileInputStream(f);
            MappedByteBuffer byteBuffer = inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, f.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            value = String.format("%032x", bi);
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
