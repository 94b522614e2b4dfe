/*
 * Forwards lifecycle, purchase, register and login events to the AppLog library. init sets
 * isInitSuccess before building the config, so later calls reach AppLog even if AppLog.init threw.
 * The channel passed at init joins StringUtils.appid and StringUtils.aid with "_". Every library
 * call is wrapped so that exceptions are printed and not rethrown.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

public class ToutiaoSdk {
    private static boolean isInitSuccess = false;
    private static String roleId = "";

    public static void init(Context context, String aid,String appname){

        Logger.logDebug("toutiao init aid="+aid + "    appname="+appname);
        // The flag is set ahead of the try, so a failing init does not stop later event calls.
        isInitSuccess = true;
        try{
            InitConfig initConfig = new InitConfig(aid,appname);
            initConfig.setUriConfig(0);
            //初始化
            initConfig.setEnablePlay(true);
            initConfig.setAutoStart(true);
            // StringUtils.appid and aid are read only at this moment; values set after init are
            // not picked up.
            initConfig.setChannel(StringUtils.appid +"_"+ StringUtils.aid);
            AppLog.init(context, initConfig);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onResume(Activity activity){
        // Does nothing before init has been called.
        if(isInitSuccess){
            try{
                AppLog.onResume(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void onPause(Activity activity){
        if(isInitSuccess){
            try{
                AppLog.onPause(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onPurchase(String money){
        if(isInitSuccess){
            Logger.logDebug("上报toutiao支付数据 ");
            /**
             *  第一个参数：String currencyType：         货币种类[必填]          例如：元宝
             *  第二个参数：String goodsId：              物品id[必填]
             *  第三个参数：String goodsName：   ：         物品名称[必填]          例如：666元宝
             *  第四个参数：int number：                  购买数量[必填]
             *  第五个参数：String payChannel：         支付渠道[可不填]         例如：支付宝。
             *  第六个参数：String payCurrencyType：    支付货币种类[可不填]     例如：人民币
             *  第七个参数：boolean paySuccess：          是否成功支付[必填]
             *  第八个参数：int payAmount：               支付金额[必填]          例如：item价值66元，用了66元买66个元宝，那payAmount传递一个66， number传递66
             */
            try{
                // The amount is parsed as a double and truncated: "66.9" sends 66. Non-numeric
                // text throws, is caught below, and nothing is sent. The item id, count, channel
                // and currencies are fixed.
                GameReportHelper.onEventPurchase("元宝","元宝", "1", 1,"支付宝", "人民币", true, (int) Double.parseDouble(money));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void onRegister(String roleId){
        if(isInitSuccess){
            Logger.logDebug("toutiao register");
            try{
                // The given role id becomes AppLog's unique user id before the register event,
                // which always uses the type "wechat".
                AppLog.setUserUniqueID(roleId);
                GameReportHelper.onEventRegister("wechat",true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void onLogin(){
        if(isInitSuccess){
            try {
                // Sends a successful login event with an empty method string.
                GameReportHelper.onEventLogin("",true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
