/*
 * Wraps TurboAgent: init builds the config and reports app activation, and the other methods
 * forward registration, payment, page resume/pause and role events. Each forwarder checks the
 * initialized flag and catches exceptions, so a failure only prints a stack trace.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

public class KuaishouReporter {

    private static boolean initialized;

    public static void init(final Activity activity, String aid, String appname) {

        Logger.logDebug("kuaishou init aid="+aid+"    appname="+appname);
        // The flag is raised before the config is built, so later calls still reach TurboAgent
        // even when the setup below throws.
        initialized = true;
        try {
            // The channel is StringUtils.appid and StringUtils.aid joined without a separator. The
            // OAID proxy returns StringUtils.oaid as it stands when called, so a value set after
            // init is still seen.
            TurboConfig config = TurboConfig.TurboConfigBuilder.create(activity).setAppId(aid).setAppName(appname).setAppChannel(StringUtils.appid + StringUtils.aid).setEnableDebug(false).setOAIDProxy(new OAIDProxy() {
                @Override
                public String getOAID() {
                    return StringUtils.oaid;
                }
            }).build();
            TurboAgent.init(config);
            TurboAgent.onAppActive();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void onPurchase(String amount) {
        if (initialized){
            Logger.logDebug( "上报kuaishou支付数据 ");
            try {
                // amount must parse as a number, such as "6" or "6.00". Anything else throws
                // NumberFormatException, which is caught, and no payment is reported.
                TurboAgent.onPay(Double.parseDouble(amount));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public static void onRegister() {
        if (initialized) {
            Logger.logDebug( "上报kuaishou注册数据 ");
            try {
                TurboAgent.onRegister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onResume(Activity activity) {
        if (initialized){
            Logger.logDebug("kuaishou resume");
            try {
                TurboAgent.onPageResume(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onPause(Activity activity) {
        if (initialized){
            Logger.logDebug("kuaishou pause");
            try {
                TurboAgent.onPagePause(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onCreateRole(String account) {
        if (initialized) {
            Logger.logDebug("kuaishou onGameCreateRole");
            try {
                TurboAgent.onGameCreateRole(account);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onUpgradeRole(int level) {
        if (initialized) {
            Logger.logDebug("kuaishou onGameUpgradeRole");
            try {
                TurboAgent.onGameUpgradeRole(level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
