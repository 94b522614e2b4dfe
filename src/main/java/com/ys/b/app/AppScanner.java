/*
 * Searches the device for one listed app, either among running processes or among installed apps
 * with a launcher entry, matching by package name or by visible label. Each lookup returns a new
 * AppInfo with the found label and package, or null when nothing matches. checkInstalled first
 * walks launcher activities and, failing that, asks only whether the package has a launch intent.
 * Logging is switched on by the debug flag of the BanApp singleton.
 */
package com.ys.b.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class AppScanner {

    /** app运行检测 */
    public static AppInfo checkAlive(Context context, AppInfo appInfo) {
        if(BanApp.instance().debug) {
            Log.d("BanApp_app_info", "Check Alive: name=" + appInfo.appName + ", pkg=" + appInfo.packageName);
        }
        return findRunningApp(context, appInfo.appName, appInfo.packageName);
    }

    /**
     * Returns an AppInfo with an empty label and the given package when the package has a launch
     * intent. It returns null for an empty package or when there is no intent.
     */
    public static AppInfo getLaunchInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            if(BanApp.instance().debug) {
                Log.d("BanApp_app_info", "Get Launch Intent with Empty Package!");
            }
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if(BanApp.instance().debug) {
            Log.d("BanApp_app_info", "Has Intent=" + (intent != null));
        }
        AppInfo appInfo = null;
        if(intent != null) {
            appInfo = new AppInfo();
            appInfo.appName = "";
            appInfo.packageName = packageName;
        }
        return appInfo;
    }

    /**
     * Returns the first running process whose name equals packageName or whose non-empty label
     * equals name, in the order ActivityManager lists them.
     */
    public static AppInfo findRunningApp(Context context, String name, String packageName) {
        PackageManager pm = context.getPackageManager();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        for (int i = 0; i < processes.size(); i++) {
            // The process name is looked up as a package. A name that is not an installed package
            // throws NameNotFoundException and leaves the label empty, so only the package test
            // can match it.
            String pkg = processes.get(i).processName;
            String appName = "";
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, 0);
                appName = applicationInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(BanApp.instance().debug) {
                Log.d("BanApp_app_info", "alive: name=" + appName + ", pkg=" + pkg);
            }
            // TextUtils.equals treats two nulls as equal, so a null name or package only matches a
            // null value. A process whose label is not found matches by package only.
            if (TextUtils.equals(packageName, pkg) || !TextUtils.isEmpty(appName) && TextUtils.equals(name, appName)) {
                AppInfo ret = new AppInfo();
                ret.appName = appName;
                ret.packageName = pkg;
                return ret;
            }
        }
        return null;
    }

    /**
     * The fallback to getLaunchInfo matches by package alone and returns an empty label.
     */
    public static AppInfo checkInstalled(Context context, AppInfo appInfo) {
        if(BanApp.instance().debug) {
            Log.d("BanApp_app_info", "Check Install: name=" + appInfo.appName + ", pkg=" + appInfo.packageName);
        }
        AppInfo foundApp = findInstalledApp(context, appInfo.appName, appInfo.packageName);
        if(foundApp != null) {
            return foundApp;
        }
        return getLaunchInfo(context, appInfo.packageName);
    }

    public static AppInfo findInstalledApp(Context context, String name, String packageName) {
        // With both name and package empty there is nothing to search for, so null is returned.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(packageName)) {
            if(BanApp.instance().debug) {
                Log.d("BanApp_app_info", "Check App Install with Empty Name and Package!");
            }
            return null;
        }
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> appList = null;
        // Only activities with ACTION_MAIN and CATEGORY_LAUNCHER are listed, so apps without a
        // launcher entry are not seen here.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        //通过getPackageManager()的queryIntentActivities方法遍历,得到所有能打开的app的packageName
        appList = pManager.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < appList.size(); i++) {
            ResolveInfo resolveInfo = appList.get(i);
            ActivityInfo info = resolveInfo.activityInfo;
            String appName = info.applicationInfo.loadLabel(pManager).toString();
            String pkg = info.applicationInfo.packageName;
            if(BanApp.instance().debug) {
                Log.d("BanApp_app_info", "install: name=" + appName + ", pkg=" + pkg);
            }
            // The first launcher activity whose package or label matches wins. An app with several
            // launcher activities appears once per activity, but the loop stops at the first.
            if (TextUtils.equals(packageName, pkg) || TextUtils.equals(name, appName)) {
                AppInfo ret = new AppInfo();
                ret.appName = appName;
                ret.packageName = pkg;
                return ret;
            }
        }
        return null;
    }

}
