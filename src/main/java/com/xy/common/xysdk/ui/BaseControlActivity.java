/*
 * A base activity for the SDK's screens that runs a chain of account verification steps. On
 * creation it hides the navigation bar, builds one non-cancelable dialog for loading, and
 * registers a receiver for "activity_control" broadcasts; onDestroy unregisters that receiver.
 * showCode chooses a step by number. The status check, code check and SMS requests each build a
 * query string, pass it and an endpoint through StringUtils.AESencryption into Soul, and decrypt
 * the reply from orderNo and token. Results go back through callbacks, some kept in static
 * StringUtils fields, and reads and writes the shared XYSdkPresenter.userInfo.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ActivityCleanup;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class BaseControlActivity extends Activity {
    //是否是快速点击
    private static long lastClickTime;
    /**
     * One instance, created in onCreate and reused by both showLoading variants and by
     * dismissLoading.
     */
    protected AlertDialog dialog;
    private ActivityControlReceiver controlReceiver;
    /**
     * Extra key read by the control receiver; checkUserStatus sends the value 5 under it.
     */
    public static final String CONTROL_CLOSE_ALL = "close_all";

    /**
     * Static, so each onCreate overwrites it for every screen: 26 while an XYForgetPWActivity was
     * created last, 42 otherwise.
     */
    public static float cvEditWidth = 42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏虚拟按键
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        controlReceiver = new ActivityControlReceiver(this);
        dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        IntentFilter filter = new IntentFilter();
        filter.addAction("activity_control");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED); // 注册
        } else {
            this.registerReceiver(controlReceiver, filter); // 注册
        }
        if (this instanceof XYForgetPWActivity) {
            cvEditWidth = 26;
        } else {
            cvEditWidth = 42;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCleanup.release(this);
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(controlReceiver);
    }



    /**
     * Empty hooks for subclasses to override.
     */
    public void initDatas() {
    }

    public void setListeners() {
    }

    /**
     * Sent as isregister by codeverify, set only by the five-argument showCode and cleared after a
     * successful code check.
     */
    private String isRegister="";

    /**
     * Only status "0" reaches the login callback's success; any other status passed to the code
     * callback's success is dropped.
     */
    public void showCode(int isBinding, int type, String verifyId, XY2LoginCallBack callback) {
        // Stored in a static field shared by all instances, so the latest caller replaces any
        // earlier callback; the code callback below passes the answer of the step on to it.
        StringUtils.loginCallBack =callback;
        showCode(isBinding, type, verifyId, new XY2CodeCallback() {
            @Override
            public void success(String status) {
                if (status.equals("0")) {
                    StringUtils.loginCallBack.success(status);
                }
            }

            @Override
            public void fail() {
                StringUtils.loginCallBack.fail();
            }
        });
    }

    /**
     * Same as the four-argument form, but first records isregister so the next codeverify sends
     * it.
     */
    public void showCode(int isBinding, String isregister, int type, String verifyId, XY2LoginCallBack callback) {
        this.isRegister = isregister;
        StringUtils.loginCallBack =callback;
        showCode(isBinding, type, verifyId, new XY2CodeCallback() {
            @Override
            public void success(String status) {
                if (status.equals("0")) {
                    StringUtils.loginCallBack.success(status);
                }
            }

            @Override
            public void fail() {
                StringUtils.loginCallBack.fail();
            }
        });
    }

    public void showCode(int isBinding, int type, String verifyId, XY2CodeCallback callback) {
        // Also static and shared; the status check (2, 3) and the dynamic code screen (4) answer
        // through it.
        StringUtils.codeCallback=callback;
        // Step 1 only runs isFastClick, which updates the click time, and does nothing more either
        // way; 2 and 3 both run the status check; any other number does nothing, and nothing here
        // calls the stored callback.
        switch (isBinding) {
            case 1:
                //只记录点击时间
                if (isFastClick()) {
                    return;
                }
                break;
            case 2:
                checkUserStatus(isBinding);
                break;
            case 3:
                   checkUserStatus(isBinding);
                break;
            case 4:
                XYLoginCenter.instance().getDynamic(this);
                break;
        }
    }


    /**
     * Always records the current time, and reports a click within 1000 ms of the previous one.
     * Calls at 5000 and 5600 give 600, true; a call at 7000 then gives 1400, false. The first call
     * compares against 0 and returns false, as does a repeat in the same millisecond, because 0 <
     * timeD is strict.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return 0 < timeD && timeD < 1000;
    }

    //显示加载对话框
    protected void showLoading() {
        try {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Dismissing first lets a dialog already showing come up again with the new cancel
            // settings.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();
            // Set after show(), because an AlertDialog installs its own layout when it is first
            // created and would replace a layout set earlier; the layout is found by name.
            dialog.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示加载对话框,是否可点击对话框之外隐藏
    protected void showLoading(boolean isCancel) {
        try {
            // One flag controls both back-button and outside-touch dismissal.
            dialog.setCancelable(isCancel);
            dialog.setCanceledOnTouchOutside(isCancel);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();
            dialog.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //隐藏加载对话框
    public void dismissLoading() {
        try {
            // Exceptions are printed and swallowed, so calling this with no dialog showing is
            // harmless.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //验证码校验
    public void codeverify(int type, String verify, String code, XY2CodeCallback backCodeCallback) {
        // The code argument is sent as verifyId and verify as verifyToken; userInfo is read
        // without a null check, unlike in checkUserStatus.
        Soul.get(StringUtils.AESencryption(this, new StringBuilder()
                .append("verifyId=" + code)
                .append("&verifyToken=" + verify)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&type=" + type)
                .append("&isregister=" + isRegister), "https://www.sdkhost.example/sdkv3/account/security"))
                .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                        XYCommonResp<TokenOrder> body = response.body();
                        if (response.body().isSuccess()) {
                            String result = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                            Logger.logError("====code");
                            XY2BindPhone xyBindPhone = new Gson().fromJson(result, XY2BindPhone.class);
                            // The returned access token, verifyId and status replace those in the
                            // shared userInfo before the status is acted on.
                            XYSdkPresenter.userInfo.token = xyBindPhone.access_token;
                            XYSdkPresenter.userInfo.verifyId = xyBindPhone.verifyId;
                            XYSdkPresenter.userInfo.status = xyBindPhone.status;
                            // Cleared on any successful reply, so a later check does not repeat
                            // the flag.
                            isRegister="";
                            if (TextUtils.equals(xyBindPhone.status, "0")) {
                                ToastUtils.showSuccessTipAt(BaseControlActivity.this, response.body().msg, 3);
                                backCodeCallback.success(xyBindPhone.status);
                            } else {
                                // A non-zero status becomes the next step number, with code passed
                                // as verifyId. The empty callback replaces the static codeCallback
                                // and backCodeCallback is not called on this path. A non-numeric
                                // status throws NumberFormatException.
                                showCode(Integer.valueOf(xyBindPhone.status), type, code, new XY2CodeCallback() {
                                    @Override
                                    public void success(String status) {
                                    }

                                    @Override
                                    public void fail() {
                                    }
                                });
                            }
                        } else {
                            // A failed reply shows the server message with tip type 2 and reports
                            // fail.
                            ToastUtils.showSuccessTipAt(BaseControlActivity.this, response.body().msg, 2);
                            backCodeCallback.fail();
                        }
                    }
                });

    }


    private void checkUserStatus(int isbang) {
        // With no user info it returns at once and the stored code callback is never answered.
        if (XYSdkPresenter.userInfo ==null)return;
        Soul.get(StringUtils.AESencryption(this, new StringBuilder()
                .append("bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&uid=" + XYSdkPresenter.userInfo.id), "https://www.sdkhost.example/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                        XYCommonResp<TokenOrder> body = response.body();
                        // A reply that is not a success has no branch, so no callback is called.
                        if (response.body().isSuccess()) {
                            String result = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                            XY2AccountManagement accountManagement=new Gson().fromJson(result, XY2AccountManagement.class);
                            // isbang "1" reports success with "0" through the static code
                            // callback and broadcasts close_all to every activity registered for
                            // activity_control; any other value switches to the real-name check
                            // with antiAddictionType 4.
                            if (TextUtils.equals(accountManagement.isbang, "1")) {
                                StringUtils.codeCallback.success("0");
                                Intent intent = new Intent("activity_control");
                                intent.putExtra(CONTROL_CLOSE_ALL, 5);
                                BaseControlActivity.this.sendBroadcast(intent);
                            }else {
                                StringUtils.antiAddictionType = 4;
                                XYLoginCenter.instance().getRealName(BaseControlActivity.this);
                            }

                        }
                    }
                });
    }



    //发送手机验证码
    protected void sendMobileCode(String account, String phone, int type, String verifyId, String verifyToken,String uid,String token,XY2CodeCallback callback) {
        // Only the account goes through XYPayCenter.encode; the other values are appended as
        // given.
        Soul.get(StringUtils.AESencryption(this, new StringBuilder()
                .append("account=" + XYPayCenter.encode(account))
                .append("&mobile=" + phone)
                .append("&verifyToken=" + verifyToken)
                .append("&uid=" + uid)
                .append("&token=" + token)
                .append("&verifyId=" + verifyId)
                .append("&type=" + type), "https://www.sdkhost.example/sdkv3/account/sendMobileCode"))
                .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                        XYCommonResp<TokenOrder> body = response.body();
                        if (response.body().isSuccess()) {
                            String result = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                            XY2BindPhone xyBindPhone = new Gson().fromJson(result, XY2BindPhone.class);
                            if (TextUtils.equals(xyBindPhone.status, "0")) {
                                ToastUtils.showSuccessTipAt(BaseControlActivity.this, response.body().msg, 3);
                                // Success passes back the server's verifyId, which the code
                                // check that follows sends.
                                callback.success(xyBindPhone.verifyId);
                            } else {
                                // A non-zero status runs that step with type 6, and this callback
                                // becomes the static codeCallback. When the step reports success,
                                // the send is retried with the step's value as verifyToken and the
                                // server's verifyId. Status "4", for example, opens the dynamic
                                // code screen, and its result triggers the resend.
                                showCode(Integer.parseInt(xyBindPhone.status), 6, xyBindPhone.verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String status) {
                                        sendMobileCode(account, phone, type, xyBindPhone.verifyId, status,uid,token,callback);
                                    }

                                    @Override
                                    public void fail() {
                                        callback.fail();
                                    }
                                });
                            }
                        } else {
                            // Failure shows tip type 2 and passes fail to the caller.
                            ToastUtils.showSuccessTipAt(BaseControlActivity.this, response.body().msg, 2);
                            callback.fail();
                        }
                    }
                });

    }



    // 点空白处隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press is checked; the event always goes on to super, so the tapped view still
        // gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 触摸事件是否发生在EditText之外
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        // A null focus or a focused view that is not an EditText returns false, so the keyboard
        // stays up.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            // Bounds are in window coordinates, which match the event's coordinates at activity
            // dispatch. An EditText at (100,200) sized 300x80 keeps touches with x in (100,400)
            // and y in (200,280). The comparisons are strict, so a touch exactly on an edge counts
            // as outside.
            int zuo = leftTop[0];
            int you = zuo + v.getWidth();
            int shang = leftTop[1];
            int xia = shang + v.getHeight();
            return !(ev.getX() > zuo && ev.getX() < you && ev.getY() > shang && ev.getY() < xia);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard(IBinder token) {
        // A null token, from a view not attached to a window, is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public Resources getResources() {
        // On every call this resets the shared Resources to a default configuration, such as
        // fontScale 1, so system font scaling does not change SDK layouts.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
