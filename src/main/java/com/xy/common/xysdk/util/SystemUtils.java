/*
 * Groups a two-press exit flow with device and app queries. exitGameWithConfirm uses the shared
 * clickTimes pair to detect a double press: the first press shows a toast, and a second within one
 * second opens a themed confirm dialog. Confirming reports the exit to UcSdk, calls the callback
 * and broadcasts "activity_control" with close_all set to 1. The other methods read the package
 * manager for the version code and name, and /proc and /sys files for memory, CPU hardware and
 * CPU0 frequency, returning fallback values when reading fails.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.XYExitCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SystemUtils {

    /**
     * Slot 0 is the uptime of the press that last showed the toast; slot 1 is the current press.
     */
    private static long[] clickTimes = new long[2];

    public static void exitGame(final Activity activity, final XYExitCallback callback) {
        exitGameWithConfirm(activity, callback, true);
    }

    public static void exitGameWithConfirm(final Activity activity, final XYExitCallback callback, boolean showToast) {
        //退出APP
        clickTimes[1] = SystemClock.uptimeMillis();


        // Example: a toast at 5000 ms stores 5000; a press at 5600 gives 600 < 1000 and opens the
        // dialog, while a press at 6200 gives 1200, shows the toast again and stores 6200. With
        // showToast false, the dialog opens on the first press.
        if ((clickTimes[1] - clickTimes[0] >= 1000) && showToast) {
            clickTimes[0] = clickTimes[1];
            ToastUtils.showToastAtBottom(activity, "  再按一次退出游戏  ");
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // show() comes before setContentView because AlertDialog installs its own layout when
            // first shown, which would replace a content view set earlier.
            dialog.show();
            dialog.setContentView(ResourceIdResolver.getIdentifier(activity, "layout", "xyyou_dialog_select"));
            RelativeLayout rlBack = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "rl_dialog_back"));
            RelativeLayout llContent = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "xyyou_lly_content_dialog"));
            TextView tvContent = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "xyyou_tv_content_dialog"));

            ViewStyles.setSizedBackground(activity, rlBack, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
            llContent.setBackground(ViewStyles.createSizedCornerDrawable(activity, llContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));


            TextView tvDialogOk = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "xyyou_tv_ok_dialog"));
            TextView tvDialogCancel = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "xyyou_tv_cancel_dialog"));
            // The view with the "ok" id is labelled 取消 and cancels, while the "cancel" id view is
            // labelled 确定 and confirms the exit, as the listeners below show.
            tvDialogOk.setText("取消");
            tvDialogCancel.setText("确定");

            ViewStyles.setTextStyle(tvDialogCancel, XYTheme.buttonSize, XYTheme.buttonColor);
            tvDialogCancel.setBackground(ViewStyles.createSizedCornerDrawable(activity, tvDialogCancel, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            tvDialogOk.setBackground(ViewStyles.createCornerDrawable(activity, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyles.setTextStyle(tvDialogOk, XYTheme.buttonSize, XYTheme.mainColor);
            tvContent.setText("是否确认退出游戏？");
            ViewStyles.setTextStyle(tvContent, XYTheme.loginTipSize, XYTheme.primaryColor);
            tvDialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order: the exit event is reported first, then the dialog closes, the
                    // callback runs and the close-all broadcast is sent.
                    UcSdk.onExitApp();
                    dialog.dismiss();
                    callback.onExitSuccess();
                    Intent intent = new Intent("activity_control");
                    intent.putExtra("close_all", 1);
                    activity.sendBroadcast(intent);
                }
            });
            tvDialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onExitCancel();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 获得本地版本号
     */
    public static int getVersionCode(Context context) {
        return getVersionCodeOf(context, context.getPackageName());
    }

    private static int getVersionCodeOf(Context context, String packageName) {
        // -1 is returned for an empty package name or one the package manager cannot find.
        int versionCode = -1;

        if (TextUtils.isEmpty(packageName)) {
            return versionCode;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        return versionCode;
    }

    public synchronized static String getVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Any exception leaves the empty string as the result.
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取手机内存
     * @param context
     * @return
     */
    public static String getTotalMemory(Context context) {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String line;
        String[] fields;
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            // The first line of /proc/meminfo has the form "MemTotal: <n> kB", so fields[1] is the
            // total in kB.
            line = reader.readLine();// 读取meminfo第一行，系统总内存大小
            fields = line.split("\\s+");

            line = fields[1]; /* 获得系统总内存 */

            Float num = new Float(new Float(Float.valueOf(line).floatValue() / (1024)).doubleValue());
            // Example: 3882000 kB / 1024 = 3791.02, and rounding up gives 3792, returned as
            // "3792MB".
            totalMemory = (int) Math.ceil(num);
            reader.close();
        } catch (Exception e) {
            // On any failure totalMemory stays 0, giving "0MB".
            e.printStackTrace();
        }
        // KB转换为MB
        return totalMemory + "MB";
    }



    /**
     * 获取CPU的Hardware
     * @return
     */
    public static String getCpuHardware() {
        String hardware = null;
        try {
            InputStream fis = new FileInputStream("/proc/cpuinfo");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // Every line containing "Hardware" overwrites the result, so the last match wins;
                // the result is null if no line matches or reading fails.
                if (line.contains("Hardware")) {
                    String[] parts = line.split(":");
                    if (parts.length > 1) {
                        // Only the text between the first and second colon is kept.
                        hardware = parts[1].trim();
                    }
                }

            }
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hardware;
    }

    /**
     * 获取CPU0的当前频率
     * @return
     */
    public static int getCpuMaxFreq() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Reads CPU0's current scaling frequency, which the kernel reports in kHz.
            fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            bufferedReader = new BufferedReader(fileReader);
            // Only FileNotFoundException and IOException are caught; an empty file or non-numeric
            // text makes trim or parseInt throw to the caller.
            return Integer.parseInt(bufferedReader.readLine().trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fileReader) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a caught I/O error.
        return 0;
    }
}
