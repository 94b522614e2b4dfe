/*
 * Keeps a list of apps received from a server and checks the device for them. init stores the
 * debug flag and requests the url. On success, the payload is decrypted with CipherUtil, parsed by
 * Gson into appList and logged when debugging. scan walks that list and stops at the first entry
 * found, keeping the match in result for getResultName and getResultPkg. One instance is shared
 * through instance(), and AppScanner also reads its debug flag.
 */
package com.ys.b.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BanApp {
    public static BanApp sharedInstance;

    public boolean debug;
    public List<AppInfo> appList;
    /**
     * Overwritten by every checkAlive and checkInstalled call, so it holds the outcome of the
     * latest check.
     */
    public AppInfo result;

    /**
     * Created lazily on the first call and reused after that.
     */
    public static BanApp instance() {
        if (sharedInstance == null) {
            sharedInstance = new BanApp();
        }
        return sharedInstance;
    }


    public final boolean checkAlive(Context context, AppInfo appInfo) {
        result = AppScanner.checkAlive(context, appInfo);
        return result != null;
    }

    public final boolean checkInstalled(Context context, AppInfo appInfo) {
        result = AppScanner.checkInstalled(context, appInfo);
        return result != null;
    }

    public String getResultName() {
        return result == null ? "" : result.appName;
    }

    public String getResultPkg() {
        return result == null ? "" : result.packageName;
    }

    /**
     * The request runs asynchronously, and scan returns false until onSuccess sets appList.
     */
    public void init(Activity activity, boolean debug, String url) {
        this.debug = debug;
        Soul.get(url).execute(new NetworkErrorCallback<ApiResponse<EncryptedPayload>>(new TypeToken<ApiResponse<EncryptedPayload>>() {
        }, activity) {
            @Override
            public void onError(Response<ApiResponse<EncryptedPayload>> response) {
                super.onError(response);
            }

            @Override
            public void onSuccess(Response<ApiResponse<EncryptedPayload>> response) {
                // 解析数据
                ApiResponse<EncryptedPayload> apiResponse = response.body();
                // An unsuccessful API response leaves appList as it was.
                if (apiResponse.isSuccess()) {
                    EncryptedPayload data = apiResponse.data;
                    String decodeData = CipherUtil.decrypt(data.data, data.key);
                    Type listType = new TypeToken<ArrayList<AppInfo>>() {
                    }.getType();
                    appList = new Gson().fromJson(decodeData, listType);
                    if (BanApp.this.debug) {
                        Log.d("BanApp_AppList", appList.toString());
                    }
                }
            }
        });
    }

    /**
     * Type 1 checks installed apps only, type 2 checks running apps only, and any other type
     * checks running first and then installed. E.g. a type 0 entry that is not running but is
     * installed returns true with result from checkInstalled, while a type 2 entry that is only
     * installed is skipped.
     */
    public boolean scan(Context context) {
        if (appList == null || appList.isEmpty()) {
            return false;
        }

        for (AppInfo appInfo : appList) {
            switch (appInfo.type) {
                default:
                    if (!checkAlive(context, appInfo) && !checkInstalled(context, appInfo)) {
                        continue;
                    }
                    break;
                case 1:
                    if (!checkInstalled(context, appInfo)) {
                        continue;
                    }
                    break;
                case 2:
                    if (!checkAlive(context, appInfo)) {
                        continue;
                    }
                    break;
            }
            return true;
        }
        // No entry matched. If the list had entries, result is now null from the last check.
        return false;
    }

}
