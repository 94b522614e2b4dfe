/*
 * Shows the second-step verification screen, where the user enters a six-digit dynamic code before
 * login completes. onCreate binds the views and calls initDatas, which styles them from XYTheme
 * and then calls setListeners. A full code, entered with the OK button or by finishing the input,
 * goes to submitSecureLogin. That method sends the code with the shared XYSdkPresenter.userInfo
 * fields to the secure-login endpoint and writes the decrypted result back into userInfo. The
 * outcome goes to StringUtils.codeCallback: success for status "0", failure when the user backs
 * out; any other status opens a further verification through showCode. The get-code button opens
 * the token app, or starts the download path that finishes in onRequestPermissionsResult.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.ApkDownloader;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.VerifyResult;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.PackageHelper;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 二次验证码验证
 */
public class XYDynamicPaswActivity extends BaseControlActivity {

    /**
     * Holds the code read by the most recent submitSecureLogin call; it is set just before the
     * request is built.
     */
    private String inputCode;

    private Context context;

    private LinearLayout bgLayout;
    private RelativeLayout backgroundLayout;//背景图
    private TextView promptView;//提示语
    private XY_CodeView codeView;//验证码输入
    private TextView titleView;//标题
    private TextView accountView;//账户名
    private Button getCodeButton;//获取验证码
    private Button okButton;//确定按钮
    private ImageView closeView;
    private ImageView backView;

    /**
     * Created on the first granted permission result and reused after that, so repeated grants
     * restart the same downloader.
     */
    private ApkDownloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and ids are resolved by name at runtime, so renaming a resource in the layout
        // means changing the matching string here as well.
        this.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_dynamic_pasw"));
        context = this;
        bgLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_xydynamic_bg"));
        backgroundLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_xydynamic_bg"));
        promptView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_prompt"));
        codeView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_verification_codeview"));
        titleView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        accountView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_account"));
        getCodeButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_bt_get_pasw"));
        okButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "bt_ok"));
        backView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
        closeView= findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close"));
        // Must come after every findViewById above, because initDatas styles these fields and ends
        // by calling setListeners.
        initDatas();
    }

    /**
     * 隐藏软键盘
     *
     * @param token
     */
    @Override
    protected void hideKeyboard(IBinder token) {
        super.hideKeyboard(token);
        // Every child of the code view is cast to EditText, so a child of any other type throws
        // ClassCastException here.
        int count = codeView.getChildCount();
        EditText editText=null;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < count; i++) {
            editText = (EditText) codeView.getChildAt(i);
            // Each digit box has its own window token, so the keyboard is hidden once for each
            // box.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void initDatas() {
        ViewStyles.setSizedBackground(this,bgLayout,XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,"xyyou2_bigdialogbackground.png");
        backgroundLayout.setBackground(ViewStyles.createSizedCornerDrawable(this,backgroundLayout,XYTheme.UIWidth,XYTheme.UIHeight,XYTheme.backgroundColor,XYTheme.UIRadius));
        getCodeButton.setBackground(ViewStyles.createSizedCornerDrawable(this,getCodeButton,60,20,1, XYTheme.mainColor,XYTheme.transparent,2.0F,2.0F,2.0F,2.0F));
        ViewStyles.setTextStyle(getCodeButton,XYTheme.buttonSize,XYTheme.mainColor);
        titleView.setText(getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_dynamic_code")));
        backView.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        backView.setVisibility(View.VISIBLE);
        // Only the back arrow is offered, so the only way out reports failure through the back
        // listener.
        closeView.setVisibility(View.GONE);
        ViewStyles.setTextStyle(titleView, XYTheme.loginTipSize,XYTheme.primaryColor);
        ViewStyles.setTextStyle(promptView, XYTheme.buttonSize,XYTheme.supportColor);
        ViewStyles.setTextStyle(accountView, XYTheme.buttonSize,XYTheme.primaryColor);

        // When the button image asset cannot be loaded, a rounded drawable in mainColor is used
        // instead.
        if(AssetImageLoader.loadBitmapFromAssets(this, "xyyou2_clickbutton.png") != null){
            ViewStyles.setSizedBackground(this,okButton,XYTheme.buttonWidth,XYTheme.buttonHeight,"xyyou2_clickbutton.png");
        }else{
            okButton.setBackground(ViewStyles.createSizedCornerDrawable(this,okButton,XYTheme.buttonWidth,XYTheme.buttonHeight,XYTheme.mainColor,XYTheme.buttonRadius));
        }

        ViewStyles.setTextStyle(okButton, XYTheme.buttonSize,XYTheme.buttonColor);
        // The account label stays empty when no user info is present.
        if (XYSdkPresenter.userInfo != null) {
            accountView.setText("当前帐号：" + XYSdkPresenter.userInfo.account);
        }
        setListeners();
    }

    @Override
    public void setListeners() {

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backing out reports failure to the code callback before closing, so the caller
                // is never left waiting.
                StringUtils.codeCallback.fail();
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = codeView.getCodeText();
                // The OK button needs exactly six characters; for example, five digits give the
                // error toast and no request is sent.
                if (data.length() != 6) {
                    ToastUtils.showSuccessTipAt(XYDynamicPaswActivity.this,"短信验证码错误",2);
                } else {
                    submitSecureLogin();
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMobileTokenOrDownload();
            }
        });

        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {

            @Override
            public void onCodeFinish(String code) {
                // Completing the input submits on any non-empty code of six or more characters.
                if (!TextUtils.isEmpty(code) && code.length() >= 6) {
                    submitSecureLogin();
                } else {
                    ToastUtils.showSuccessTipAt(XYDynamicPaswActivity.this,"短信验证码错误",2);
                }
            }
        });
    }

    /**
     * 打开动态码app，如果没有就去下载
     */
    public void openMobileTokenOrDownload() {
        // XYSdkPresenter.userInfo must be non-null here, because its id is read when the click is
        // logged after launching the app.
        if (PackageHelper.getInstance().isInstalled(context, "com.xy.mobiletoken")) {
            PackageHelper.getInstance().launchApp(this, "com.xy.mobiletoken");
            StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "CodeClick", "1");
        } else {
            // When the app is not installed, the download flow is handed to XYLoginCenter.
            XYLoginCenter.instance().getVDownload(this);
        }
    }

    /**
     * 二次验证码验证登录
     */
    public void submitSecureLogin() {
        inputCode = codeView.getCodeText();
        String url = "https://www.acme.example/sdkv3/account/secureLogin";
        // Values are appended as they are, without URL escaping; the user's token is sent as the
        // password parameter.
        StringBuilder builder = new StringBuilder();
        builder.append("account=" + XYSdkPresenter.userInfo.account);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&password=" + XYSdkPresenter.userInfo.token);
        builder.append("&code=" + inputCode);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        builder.append("&verifyId=" + XYSdkPresenter.userInfo.verifyId);
        // StringUtils.AESencryption turns the parameters and the base URL into the final request
        // URL.
        String requestUrl = StringUtils.AESencryption(this, builder, url);
        // The anonymous TypeToken subclass keeps the generic type XYCommonResp<TokenOrder> at
        // runtime, so the JSON callback can deserialize it despite erasure.
        TypeToken<XYCommonResp<TokenOrder>> type = new TypeToken<XYCommonResp<TokenOrder>>() {
        };
        Soul.get(requestUrl).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(type, this) {
            @Override
            public void onSuccess(final Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                if (response.body().isSuccess()) {
                    // The login payload comes encrypted in the response; it is decrypted with
                    // result.orderNo and result.token, and the JSON text that results is parsed
                    // into VerifyResult.
                    String decrypt = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                    Gson gson = new Gson();
                    VerifyResult resultLogin = gson.fromJson(decrypt, VerifyResult.class);
                    // Writes the new access token and status into the shared user info, so later
                    // requests use them.
                    XYSdkPresenter.userInfo.token = resultLogin.accessToken;
                    XYSdkPresenter.userInfo.status = resultLogin.status;
                    finish();
                    // Any status other than "0" asks for another verification: the new verifyId is
                    // stored and showCode opens with the status parsed as an int, so the status
                    // must be numeric text.
                    if (!resultLogin.status.equals("0")) {
                        XYSdkPresenter.userInfo.verifyId = resultLogin.verifyId;
                        showCode(Integer.valueOf(resultLogin.status), 0, resultLogin.verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String result) {

                            }

                            @Override
                            public void fail() {
                            }
                        });
                    } else {
                        // Status "0" ends verification: the server message is shown, the screen
                        // closes, and the caller gets the status through codeCallback.
                        ToastUtils.showSuccessTipAt(context,response.body().msg,3);
                        finish();
                        StringUtils.codeCallback.success(resultLogin.status);
                    }
                } else {
                    ToastUtils.showSuccessTipAt(context,response.body().msg,2);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The download starts once the read permissions are granted; otherwise a failure toast is
        // shown.
        if (!StringUtils.lacksPermissions(this, StringUtils.permissionsREAD)) {
            if (downloader == null) {
                downloader = new ApkDownloader(this, StringUtils.downloadUrl, "Acme游戏会员", "", StringUtils.fileMd5);
            }
            downloader.startDownload();
        } else {
            ToastUtils.showSuccessTipAt(context,"授权失败",2);
        }
    }

}
