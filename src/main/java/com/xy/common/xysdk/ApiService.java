/*
 * Declares the Retrofit HTTP GET endpoints for account, config, logging and payment calls, each
 * returning an RxJava Observable of an XYCommonResp wrapper. Most account and config methods share
 * one query shape (t, an already-encoded o, and etype), while the payment call sends its order
 * fields as separate parameters with a sign. Nothing is sent until the returned Observable is
 * subscribed.
 */
package com.xy.common.xysdk;

import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYPayCenterOrder;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {
    /**
     * Because o is marked encoded, Retrofit puts its value into the URL as given without
     * percent-encoding it, so callers must pass a string that is already URL-safe; t and etype are
     * encoded normally. The same three-parameter shape repeats on the account endpoints below.
     */
    @GET("/mgsdk/account/login")
    Observable<XYCommonResp<TokenOrder>> login(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype);

    @GET("/mgsdk/account/register")
    Observable<XYCommonResp<TokenOrder>> register(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype);

    @GET("/mgsdk/account/onekeylogin")
    Observable<XYCommonResp<TokenOrder>> oneKeyLogin(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype);

    @GET("/mgsdk/account/getkey")
    Observable<XYCommonResp<TokenOrder>> getKey(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype);

    /**
     * Uses the raw XYCommonResp type, so the response carries no typed payload.
     */
    @GET("/mgsdk/sdkconfig/activeLog")
    Observable<XYCommonResp> activeLog(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype);

    @GET("/mgsdk/account/mobileLogin")
    Observable<XYCommonResp<TokenOrder>> mobileLogin(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype);

    @GET("/mgsdk/account/autoMobileLogin")
    Observable<XYCommonResp<TokenOrder>> autoMobileLogin(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype);

    @GET("/mgsdk/account/modifyPass")
    Observable<XYCommonResp<TokenOrder>> modifyPass(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype);

    /**
     * Unlike the other calls, every order field is a separate query parameter that Retrofit
     * encodes itself, and the response payload is parsed as XYPayCenterOrder.
     */
    @GET("/mgsdk/pay/returnOrderId")
    Observable<XYCommonResp<XYPayCenterOrder>> returnOrderId(
            @Query("adver_appid") String adver_appid,
            @Query("app_id") String app_id,
            @Query("from") String from,
            @Query("uid") String uid,
            @Query("app_user_name") String app_user_name,
            @Query("sid") String sid,
            @Query("openuid") String openuid,
            @Query("product_id") String product_id,
            @Query("money") String money,
            @Query("app_order_id") String app_order_id,
            @Query("is_simulator") String is_simulator,
            @Query("xattach") String xattach,
            @Query("is_encode") String is_encode,
            @Query("etype") String etype,
            @Query("sign") String sign);


    /**
     * The fixed nowap=yes query in the path is kept, and Retrofit appends t, o, version and etype
     * after it; version is the only extra parameter compared with the other config call.
     */
    @GET("/mgsdk/sdkconfig/logingame?nowap=yes")
    Observable<XYCommonResp<TokenOrder>> getLoginGameConfig(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("version") String version,
            @Query("etype") String etype);



    @GET("/mgsdk/account/modifyPassHandle")
    Observable<XYCommonResp<TokenOrder>> modifyPassHandle(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype);

    /**
     * Sends no query parameters at all.
     */
    @GET("/mgsdk/account/getRegAccount")
    Observable<XYCommonResp<XYAccount>> getRegAccount();
}
