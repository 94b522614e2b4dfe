/*
 * Gson-mapped entry of the app list. type selects the check BanApp.scan runs, and the name and
 * package are matched against device apps.
 */
package com.ys.b.app;

import com.google.gson.annotations.SerializedName;

public class AppInfo {

    @SerializedName("type")
    public int type;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("package_name")
    public String packageName;

}
