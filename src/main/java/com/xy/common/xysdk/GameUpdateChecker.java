/*
 * Asks the update service whether a forced update exists for this app's version code and the given
 * type, using a request URL built by StringUtils.AESencryption. If the reply succeeds and carries
 * a download URL, the method reports true to XYPayCenter's xyUpdateCallback and opens
 * DownloadUpActivity. Any other outcome can show a "latest version" toast, requests the float-ball
 * permission, reports false, and counts down XYLoginCenter's initCountDownLatch. The context is
 * cast to Activity, so it must be one.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYVersionResult;
import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.SystemUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

public class GameUpdateChecker {
    private Context context = null;
    private boolean showLatestToast = false;

    public GameUpdateChecker(Context context, boolean showLatestToast) {
        this.context = context;
        this.showLatestToast = showLatestToast;
    }

    /**
     * 检测是否有新版本
     */
    public void checkUpdate(String ssid,String type){

        StringBuilder param = new StringBuilder();
        param.append("&request_version="+SystemUtils.getVersionCode(context));
        param.append("&type="+type);
        String sdkChannel = "";
        // Only these six channel locks send sdkChannel "0". Every other channel sends an empty
        // string.
        if(TextUtils.equals("TT",StringUtils.channelLock) || TextUtils.equals("KS",StringUtils.channelLock)
                || TextUtils.equals("BD",StringUtils.channelLock) || TextUtils.equals("BDSS",StringUtils.channelLock)
                || TextUtils.equals("UC",StringUtils.channelLock) || TextUtils.equals("GDT",StringUtils.channelLock)){
            sdkChannel = "0";
        }
        String aesParam = StringUtils.AESencryption(context, param,  "https://api.update-service.example/sdkv3/forcedupdate/hanlder",sdkChannel);

        Soul.get(aesParam).execute(new JsonCallback<XYCommonResp<XYVersionResult>>(new TypeToken<XYCommonResp<XYVersionResult>>(){}) {

            @Override
            public void onSuccess(Response<XYCommonResp<XYVersionResult>> response) {
                try{
                    if(response.body().isSuccess()){
                        XYVersionResult xyVersionResult = response.body().result;
                        if(!TextUtils.isEmpty(xyVersionResult.url)){
                            if(XYPayCenter.instance().xyUpdateCallback!=null){
                                XYPayCenter.instance().xyUpdateCallback.onUpdateStatus(true);
                            }
                            // Returning here skips the permission request and the latch countdown
                            // at the end of onSuccess.
                            openDownloadActivity(xyVersionResult.url,"");
                            return;
                        }
                    }
                    if(showLatestToast){
                        Toast.makeText(context, context.getResources().getString(ResourceIdResolver.getIdentifier(context, "string", "xyyou_apk_is_lastest_tip")),
                                Toast.LENGTH_LONG).show();
                    }
                    XYSdkPresenter.getFloatBallPermsion((Activity)context);
                    if(XYPayCenter.instance().xyUpdateCallback!=null){
                        XYPayCenter.instance().xyUpdateCallback.onUpdateStatus(false);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    if(XYPayCenter.instance().xyUpdateCallback!=null){
                        XYPayCenter.instance().xyUpdateCallback.onUpdateStatus(false);
                    }
                }
                XYSdkPresenter.getFloatBallPermsion((Activity)context);
                XYLoginCenter.instance().initCountDownLatch.countDown();
            }

            @Override
            public void onError(Response<XYCommonResp<XYVersionResult>> error) {
                // The float-ball request and latch countdown also run on error, so initialisation
                // does not wait on a failed check.
                super.onError(error);
                XYSdkPresenter.getFloatBallPermsion((Activity)context);
                XYLoginCenter.instance().initCountDownLatch.countDown();
                if(XYPayCenter.instance().xyUpdateCallback!=null){
                    XYPayCenter.instance().xyUpdateCallback.onUpdateStatus(false);
                }
            }
        });
    }


    /**
     * The URL and MD5 are passed as the "downloadUrl" and "fileMd5" extras. checkUpdate always
     * passes an empty MD5.
     */
    private void openDownloadActivity(String downloadUrl,String fileMd5) {
        Intent intent = new Intent(context, DownloadUpActivity.class);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("fileMd5", fileMd5);
        context.startActivity(intent);
    }

    public interface UpdateCallback {
        public void onProgress(int progress, String currentSize, String totalSize);

        /**
         * GameApkDownloader uses status 1 for too little storage and 0 for other failures. It
         * passes apkSize in decimal megabytes, or 0 when the MD5 check fails.
         */
        public void onFailed(int status,int apkSize);

        public void onComplete();
    }

}
