package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageHelper {

    private static PackageHelper instance;

    private PackageHelper() {
    }

    /**
     * Lazy creation without locking; concurrent first calls can create separate instances.
     */
    public static PackageHelper getInstance() {
        if (instance == null) {
            instance = new PackageHelper();
        }
        return instance;
    }

    /**
     * 判断app是否已安装
     *
     * @param context
     * @param packageName app包名
     * @return
     */
    public boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static void launchApp(Activity activity, String packageName) {
        Intent intent = activity.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(packageName);
        // Starting from the application context; getLaunchIntentForPackage returns null for
        // packages without a launcher entry, and then nothing is started.
        if (intent != null) {
            activity.getApplicationContext().startActivity(intent);
        }
    }

}
