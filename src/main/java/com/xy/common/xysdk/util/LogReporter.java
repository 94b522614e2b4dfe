/*
 * Sends two one-way reports, a payment log and a registration log, as HTTP GET requests. Each
 * method joins fields of XYSdkPresenter.userInfo, the game id and the device identifiers cached in
 * StringUtils into an '&'-prefixed query string. It passes that string, together with its
 * endpoint, to StringUtils.YYBAESencryption, then sends the returned string through Soul.get with
 * a callback that ignores the response. Any exception while building or sending, a null userInfo
 * included, is printed and dropped, so neither method tells its caller about failure.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

public class LogReporter {

    public static void reportPay(Context context, String oid, String access_money, String from, String money, final Boolean isReal) {
        String params = "";
        try {

            params = new StringBuilder()
                    /*用户信息*/
                    .append("&uid="+XYSdkPresenter.userInfo.id)
                    .append("&oid="+oid)
                    .append("&money="+money)
                    .append("&imei="+StringUtils.imei)
                    .append("&aid="+StringUtils.aid)
                    .append("&appid="+StringUtils.appid)
                    .append("&gid="+XYSdkPresenter.gameId)
                    .append("&version="+StringUtils.appVersionName)
                    .append("&from="+(TextUtils.isEmpty(from) ? XYSdkPresenter.userInfo.from : from))
                    .append("&isreal="+(isReal ? "1" : "0"))
                    .append("&oaid="+StringUtils.oaid)
                    .append("&sham_money="+access_money)
                    .toString();

            // The value returned by YYBAESencryption is used directly as the request URL, so it
            // must be a full address made from the endpoint and the parameters.
            params = StringUtils.YYBAESencryption(context, params, "https://sdk.example/h5/api/paylog");
            Soul.get(params).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            });

        } catch (Exception e) {
            // Failures are only printed; no retry is made and nothing is returned.
            e.printStackTrace();
        }
    }
    
    public static void reportRegister(String from, Context context) {

        String params = "";
        try {

            params = new StringBuilder()
                    /*用户信息*/
                    .append("&uid="+XYSdkPresenter.userInfo.id)
                    .append("&username="+XYSdkPresenter.userInfo.account)
                    .append("&imei="+StringUtils.imei)
                    .append("&aid="+StringUtils.aid)
                    .append("&appid="+StringUtils.appid)
                    .append("&gid="+XYSdkPresenter.gameId)
                    .append("&version="+StringUtils.appVersionName)
                    .append("&from="+(TextUtils.isEmpty(from) ? XYSdkPresenter.userInfo.from : from))
                    .append("&oaid="+StringUtils.oaid)
                    .toString();

            params = StringUtils.YYBAESencryption(context, params, "https://sdk.example/h5/api/reglog");
            Soul.get(params).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
