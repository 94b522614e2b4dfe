package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.xy.common.xysdk.ApiService;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYConfig;
import com.xy.common.xysdk.data.XYPayCenterOrder;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.AesCipher;
import com.xy.common.xysdk.util.HashUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;

import java.net.URLEncoder;

import rx.Subscriber;

/**
 * Pay side of the SDK: the game id and channel ids the requests carry, the key of the legacy
 * /mgsdk requests, the pay config, and the start of a payment.
 */
public class XYPayCenter {
    /**
     * Key that encrypts the "o" parameter of the /mgsdk requests; the real key is not in the files.
     */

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

    public void initConfig(Activity activity, String gameId) {
        this.gameId = gameId;
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        String params = "appid=" + StringUtils.appid + "&aid=" + StringUtils.aid + "&gameid=" + gameId
                + "&equip=" + PreferenceUtils.getIMEI(activity) + "&oaid=" + StringUtils.oaid
                + "&is_simulator=" + StringUtils.isSimulatorid + "&xattach=" + StringUtils.xattach + "&etype=android";
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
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
     * A first version: the user must be logged in, the server makes the order, and the cashier
     * opens on it. gameName is the role name and gameChannel the server id (see XYSdk.recharge).
     */
    public void startPay(final Activity activity, final XYPayCallback callback, String roleId, String money,
                         String callBackUrl, String gameName, String productId, String remark, String gorderId,
                         String type, String gameId, String tag, String gameChannel) {
        payCallback = callback;
        if (!XYLoginCenter.instance().isLogined()) {
            callback.onPayError("请先登录");
            return;
        }
        XYUserInfo user = XYSdkPresenter.userInfo;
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
                        if (response.isSuccess() && response.result != null) {
                            order = response.result;
                            activity.startActivity(new Intent(activity, XYPayDialogActivity.class));
                        } else {
                            callback.onPayError(response.msg);
                        }
                    }
                });
    }

    /**
     * The JSON of a /mgsdk reply, which answers with the response key; null if it can't be read.
     */
    static String decrypt(TokenOrder data) {
        try {
            return AesCipher.decrypt(data.orderNo, StringUtils.RESPONSE_KEY, data.token);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static String encode(String o) {
        try {
            return URLEncoder.encode(o, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
