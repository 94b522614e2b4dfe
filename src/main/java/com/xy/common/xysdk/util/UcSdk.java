/*
 * Reports launch, exit, role creation, payment and registration events to GismSDK. init sets
 * isInitSuccess before configuring, with the channel "<appid>-<aid>" taken from StringUtils.
 * onRegisterByType, and so onRegister, calls GismSDK without checking the flag, while the other
 * event methods are gated by it. onCreateRole uses the static roleId to skip an immediate repeat
 * of the same id.
 */
package com.xy.common.xysdk.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;

public class UcSdk {
    private static boolean isInitSuccess = false;
    private static String roleId = "";

    public static void init(Application application,String apikey,String appname){

        Logger.logDebug("UC init");
        isInitSuccess = true;
        try{
            //初始化
            GismSDK.init(GismConfig.newBuilder(application)
                    .appID(apikey)
                    .appName(appname)
                    .appChannel(StringUtils.appid+"-"+StringUtils.aid)
                    .build()
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onLaunchApp(){
        if(isInitSuccess){
            try{
                Logger.logDebug("上报uc launchApp");
                GismSDK.onLaunchApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void onExitApp(){
        if(isInitSuccess){
            try{
                Logger.logDebug("上报uc exitApp");
                GismSDK.onExitApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onCreateRole(String newRoleId){
        if(isInitSuccess){
            try{
                Logger.logDebug("上报uc创角数据 = "+ newRoleId);
                // A new id is sent and remembered. A repeated id is skipped and the memory is
                // cleared, so a third call with that id is sent again. Example: "A", "A", "A"
                // within 5 s gives sent, skipped, sent.
                if(!TextUtils.equals(roleId, newRoleId)) {
                    GismSDK.onEvent(GismEventBuilder.onCustomEvent().action("createRole").putKeyValue("uid", newRoleId).build());
                    roleId = newRoleId;
                } else {
                    roleId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //5秒后失效
            // Clears the remembered id after 5000 ms, so the same id can be reported again later;
            // the main thread does it, as the calling thread may have no Looper.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    roleId = "";
                }
            }, 5000);
        }
    }

    public static void onPay(String money){
        if(isInitSuccess){
            Logger.logDebug("上报uc支付数据 "+ money);
            try{
                // The amount is parsed with Float.parseFloat, so fractions are kept; non-numeric
                // text throws, is caught, and nothing is sent.
                GismSDK.onEvent(GismEventBuilder.onPayEvent()
                        .isPaySuccess(true)
                        .payAmount(Float.parseFloat(money))
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onRegister(){
        // Uses "mobile" as the register type.
        onRegisterByType("mobile");
    }

    public static void onRegisterByType(String type){
        // Not gated by isInitSuccess, so the event is attempted even before init; any exception is
        // printed.
        Logger.logDebug("上报uc appUCRegister");
        try{
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                    .isRegisterSuccess(true)
                    .registerType(type)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
