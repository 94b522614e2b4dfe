package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.xy.common.xysdk.ApiService;
import com.xy.common.xysdk.Interface.XYResultCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYConfig;
import com.xy.common.xysdk.data.XYPayCenterOrder;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.AesCipher;
import com.xy.common.xysdk.util.BaiduStats;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.HashUtils;
import com.xy.common.xysdk.util.KuaishouReporter;
import com.xy.common.xysdk.util.LogReporter;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToutiaoSdk;
import com.xy.common.xysdk.util.UcSdk;

import java.net.URLEncoder;

import rx.Subscriber;

/**
 * Pay side of the SDK: the game id and channel ids the requests carry, the key of the legacy
 * /mgsdk requests, the pay config, and the start of a payment.
 */
public class XYPayCenter {
    private static XYPayCenter instance;

    public XYUpdateCallback xyUpdateCallback;
    public String gdtId, gdtSec, gdtPackage_id;
    public String gameId;
    /**
     * The pay config of this game (h5 or local pay, limits), null until initConfig has it.
     */
    public XYConfig payConfig;
    /**
     * The payment under way: the order the server made for it and who hears its result.
     */
    public XYPayCenterOrder order;
    public XYPayCallback payCallback;
    /**
     * What the cashier shows (the game's product name and amount) and the role level the purchase
     * reports carry.
     */
    public String productName, money, roleLevel;

    /**
     * Synchronized so that two threads never create two centers.
     */
    public static synchronized XYPayCenter instance() {
        if (instance == null) {
            instance = new XYPayCenter();
        }
        return instance;
    }

    public void setGDT(String gdtappid, String gdtappname, String packageId) {
        gdtId = gdtappid;
        gdtSec = gdtappname;
        gdtPackage_id = packageId;
    }

    /**
     * gameId is stored at once. payConfig stays as it was on a network error or an unsuccessful
     * reply.
     */
    public void initConfig(Activity activity, String gameId) {
        this.gameId = gameId;
        // Seconds since the epoch. The same t is sent beside o and also seeds o's IV.
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        String params = "appid=" + StringUtils.appid + "&aid=" + StringUtils.aid + "&gameid=" + gameId
                + "&equip=" + PreferenceUtils.getIMEI(activity) + "&oaid=" + StringUtils.oaid
                + "&is_simulator=" + StringUtils.isSimulatorid + "&xattach=" + StringUtils.xattach + "&etype=android";
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
        // If encryption fails, the request still goes out, with an empty o.
        RxLoader.asyncNetworkSubscribe(service.getLoginGameConfig(t, encode(encryptParams(params, t)), "13.75", "android"),
                new Subscriber<XYCommonResp<TokenOrder>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("payConfig error", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(XYCommonResp<TokenOrder> response) {
                        if (response.isSuccess()) {
                            // decrypt returns null on failure, and Gson turns a null string into
                            // null, so payConfig then becomes null.
                            payConfig = new Gson().fromJson(decrypt(response.result), XYConfig.class);
                        }
                    }
                });
    }

    /**
     * The "o" value of a /mgsdk request: the params encrypted with t as IV seed; "" if that fails.
     */
    public String encryptParams(String params, String t) {
        try {
            return AesCipher.encrypt(params, StringUtils.REQUEST_KEY, t);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The user must be logged in; the server makes the order, and the cashier opens on it, behind
     * the checks of holdsPay. gameName is the role name, remark the product name, type the role
     * level and gameChannel the server id (see XYSdk.recharge).
     */
    public void startPay(final Activity activity, final XYPayCallback callback, final String roleId, String money,
                         String callBackUrl, String gameName, String productId, String remark, String gorderId,
                         String type, String gameId, String tag, String gameChannel) {
        // Stored before any check, so payCallback is replaced even when this call ends in an
        // error.
        payCallback = callback;
        if (!XYLoginCenter.instance().isLogined()) {
            callback.onPayError("请先登录");
            return;
        }
        // reportPurchase reads money and roleLevel later. A second startPay replaces them for any
        // payment still open.
        productName = remark;
        this.money = money;
        roleLevel = type;
        final XYUserInfo user = XYSdkPresenter.userInfo;
        if (limitsMinor()) {
            // the month's quota that the limit prompt shows
            XYLoginCenter.instance().getSurPayNum(activity, money);
        }
        // The parts are concatenated with no separators. Their order (appid, user id, game order
        // id, money, key) is part of the sign.
        String sign = HashUtils.hash(StringUtils.appid + user.id + gorderId + money + StringUtils.REQUEST_KEY);
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
        RxLoader.asyncNetworkSubscribe(service.returnOrderId(StringUtils.aid, StringUtils.appid, user.from, user.id,
                        gameName, gameChannel, roleId, productId, money, gorderId, StringUtils.isSimulatorid,
                        StringUtils.xattach, "0", "android", sign),
                new Subscriber<XYCommonResp<XYPayCenterOrder>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onPayError("网络异常，请检查网络连接");
                    }

                    @Override
                    public void onNext(XYCommonResp<XYPayCenterOrder> response) {
                        // A success with no result counts as an error and passes on the server's
                        // msg.
                        if (response.isSuccess() && response.result != null) {
                            order = response.result;
                            if (XYSdkPresenter.isGDT()) {
                                GdtReporter.logOrder(activity, user.id, user.from, roleId);
                            }
                            // The intent carries no extras; the server's order is held only in the
                            // order field.
                            activity.startActivity(new Intent(activity, XYPayDialogActivity.class));
                        } else {
                            callback.onPayError(response.msg);
                        }
                    }
                });
    }

    /**
     * The checks in front of the cashier, as the real-name and anti-addiction screens take them
     * up: with pay_smz "2", or "3" and a real-name rule, an unverified user is asked to verify
     * first (prompt 7); a minor, with nonage_limit_pay "1", goes past the server's pay limit.
     * True when one of them holds the cashier back: those screens show it again
     * (XYPayDialogActivity.showDialogFrame) or close it.
     */
    boolean holdsPay(Activity cashier) {
        XY2Settings settings = XYSdkPresenter.settings;
        if (settings == null) {
            return false;
        }
        // Copied into StringUtils on every call, even when no check holds.
        StringUtils.realnamerules = settings.realnamerules;
        StringUtils.realnameremindcopywriter = settings.realnameremindcopywriter;
        // && binds tighter than ||. With pay_smz "2", any unverified user is held; with "3", only
        // when realnamerules is nonzero. A verified user passes both.
        if (!StringUtils.isRealName && ("2".equals(settings.pay_smz)
                || "3".equals(settings.pay_smz) && StringUtils.realnamerules != 0)) {
            StringUtils.isPayAction = true;
            XYLoginCenter.instance().AntiAddictionDialog(cashier, 7, 1, 0, 0, 0);
            return true;
        }
        // The real-name check wins: a user who fails both sees only the verify prompt.
        if (limitsMinor()) {
            StringUtils.userPayLimitInfo(cashier);
            return true;
        }
        return false;
    }

    /**
     * Both values must be exactly the string "1". With no settings, minors are not limited.
     */
    private static boolean limitsMinor() {
        return XYSdkPresenter.settings != null && "1".equals(XYSdkPresenter.settings.nonage_limit_pay)
                && "1".equals(StringUtils.agestatus);
    }

    /**
     * Asks the platform whether the order is paid, at the order's callback_url: a paid order
     * completes the payment; an unpaid one stays to be paid, or ends unpaid when the user closes
     * the cashier.
     */
    void checkOrder(final XYPayDialogActivity cashier, final boolean closing) {
        XYUserInfo user = XYSdkPresenter.userInfo;
        // order must already be set by a successful startPay. A missing user sends an empty uid
        // and token rather than failing here.
        StringUtils.AESquery(cashier, new StringBuilder().append("&order_id=").append(order.orderId)
                .append("&uid=").append(user == null ? "" : user.id).append("&token=").append(user == null ? "" : user.token),
                order.callbackUrl, new XYResultCallback() {
                    @Override
                    public void onResult(int code, String message, String json) {
                        // A null json counts as unpaid.
                        OrderState state = json == null ? null : new Gson().fromJson(json, OrderState.class);
                        if (state != null && "1".equals(state.status)) {
                            // The reports run before the callback and before the cashier closes.
                            reportPurchase(cashier);
                            cashier.tell(true, order.orderId);
                            cashier.finish();
                            if (StringUtils.isPayShowWindow) {
                                XYLoginCenter.isShowWindow(StringUtils.gameActivity, "1");
                            }
                        } else if (closing) {
                            cashier.finish();
                        } else {
                            ToastUtils.showSuccessTipAt(cashier, "订单尚未支付，请完成支付", 2);
                        }
                    }
                });
    }

    /**
     * The purchase as the channel reporters take it; the pay log goes with GDT's report, or alone.
     */
    private void reportPurchase(Activity activity) {
        XYUserInfo user = XYSdkPresenter.userInfo;
        // Every reporter gets money as the string handed to startPay.
        ToutiaoSdk.onPurchase(money);
        KuaishouReporter.onPurchase(money);
        UcSdk.onPay(money);
        BaiduStats.onPay(money, activity, user.account, StringUtils.sid, StringUtils.roleId, roleLevel, false);
        if (XYSdkPresenter.isGDT()) {
            // The cast truncates: "6.5" goes as 6, while the other reporters get "6.5".
            GdtReporter.logPurchase(activity, user.id, order.orderId, (int) Double.parseDouble(money), user.from,
                    order.action, user.account, true);
        } else {
            LogReporter.reportPay(activity, order.orderId, money, user.from, money, true);
        }
    }

    /**
     * The platform's answer on an order: status "1" once paid.
     */
    private static class OrderState {
        String status;
    }

    /**
     * The JSON of a /mgsdk reply, which answers with the response key; null if it can't be read.
     */
    static String decrypt(TokenOrder data) {
        try {
            // orderNo holds the cipher text and token its IV seed. Any failure yields null.
            return AesCipher.decrypt(data.orderNo, StringUtils.RESPONSE_KEY, data.token);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * UTF-8 is always supported, so a null o, which throws inside encode, is what would come back
     * as "".
     */
    static String encode(String o) {
        try {
            return URLEncoder.encode(o, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
