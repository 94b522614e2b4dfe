/*
 * Shows an account management screen with four rows: login phone, security phone, login password
 * and account cancellation. onCreate looks up every view by resource name, styles it from XYTheme,
 * wires the row buttons to their screens and calls loadAccountStatus(true). loadAccountStatus
 * sends an encrypted status request for the current user, decrypts the JSON payload and rewrites
 * the row texts. It also stores the results in static StringUtils fields that other screens read.
 * onResume repeats the request without a loading dialog, so changes made on the child screens
 * appear on return; on first open both calls run.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class XYAccountManagementActivity extends BaseControlActivity {

    /**
     * Set to this activity in onCreate and used for drawables, intents and the request callback,
     * so it must be assigned before any of those run.
     */
    private Context context;
    private ImageView closeButton;
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout loginPhoneLayout;
    private TextView loginPhonePrompt;
    private TextView encryptedPhonePrompt;
    private TextView loginPasswordPrompt;
    private TextView logoutAccountPrompt;
    /**
     * Outlined container of the login phone button; its click listener is on this layout, while
     * the security phone and password rows attach theirs to the inner action TextViews.
     */
    private LinearLayout loginPhoneClick;
    private TextView loginPhoneAction;
    private TextView encryptedPhoneAction;
    private TextView loginPasswordAction;
    private TextView logoutAccountAction;
    private LinearLayout encryptedPhoneLayout;
    private LinearLayout loginPasswordLayout;
    private LinearLayout logoutAccountLayout;
    private LinearLayout encryptedPhoneClick;
    private LinearLayout loginPasswordClick;
    private LinearLayout logoutAccountClick;
    private TextView loginPhoneTitle;
    private TextView encryptedPhoneTitle;
    private TextView loginPasswordTitle;
    private TextView logoutAccountTitle;


    private RelativeLayout agreementBg;
    private LinearLayout accountManagementBg;
    private View encryptedPhoneDivider;
    private View loginPhoneDivider;
    private View loginPasswordDivider;
    private View logoutAccountDivider;
    private View loginPasswordBottomDivider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the drawable, intent and network calls below all take it.
        context = XYAccountManagementActivity.this;
        // Hides the navigation bar; the sticky immersive flag lets a swipe show it briefly before
        // it hides again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Layout and view ids are resolved by name at runtime through ResourceIdResolver, so each
        // string here must match a resource name in the packaged layout.
        setContentView(ResourceIdResolver.getIdentifier(this,"layout","xyyou_activity_account_management"));
        agreementBg = findViewById(ResourceIdResolver.getIdentifier(this,"id","xy_view_bg_user_agreement"));
        accountManagementBg = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_account_management_bg"));
        closeButton = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_iv_close"));
        backButton = findViewById(ResourceIdResolver.getIdentifier(this,"id","iv_query_back"));
        titleView = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_title"));
        loginPhoneLayout = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_loginphone"));
        loginPhoneTitle = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_loginphone_titl"));
        loginPhonePrompt = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_loginphone_prompt"));
        loginPhoneClick = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_loginphone_click"));
        loginPhoneAction = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_loginphone_click"));
        loginPhoneDivider = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_view_loginphone"));
        encryptedPhoneLayout = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_encryptedphone"));
        encryptedPhoneTitle = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_encryptedphone_titl"));
        encryptedPhonePrompt = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_encryptedphone_prompt"));
        encryptedPhoneClick = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_encryptedphone_click"));
        encryptedPhoneAction = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_encryptedphone_click"));
        encryptedPhoneDivider = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_view_encryptedphone"));
        loginPasswordLayout = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_loginpassword"));
        loginPasswordTitle = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_loginpassword_titl"));
        loginPasswordPrompt = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_loginpassword_prompt"));
        loginPasswordClick = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_loginpassword_click"));
        loginPasswordAction = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_loginpassword_click"));
        loginPasswordDivider = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_view_loginpassword"));
        logoutAccountLayout = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_logoutaccount"));
        logoutAccountTitle = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_logoutaccount_titl"));
        logoutAccountPrompt = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_logoutaccount_prompt"));
        logoutAccountClick = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_logoutaccount_click"));
        logoutAccountAction = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_logoutaccount_click"));
        loginPasswordBottomDivider = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_view_loginpassword"));
        logoutAccountDivider = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_view_logoutaccountone"));

        // Each of the four buttons is sized 92 by 25 and gets a mainColor 1-wide stroke,
        // transparent fill and 5 radius corners.
        loginPhoneClick.setBackground(ViewStyles.createSizedCornerDrawable(context,loginPhoneClick,92,25,1, XYTheme.mainColor,XYTheme.transparent,5,5,5,5));
        encryptedPhoneClick.setBackground(ViewStyles.createSizedCornerDrawable(context,encryptedPhoneClick,92,25,1, XYTheme.mainColor,XYTheme.transparent,5,5,5,5));
        loginPasswordClick.setBackground(ViewStyles.createSizedCornerDrawable(context,loginPasswordClick,92,25,1, XYTheme.mainColor,XYTheme.transparent,5,5,5,5));
        logoutAccountClick.setBackground(ViewStyles.createSizedCornerDrawable(context,logoutAccountClick,92,25,1, XYTheme.mainColor,XYTheme.transparent,5,5,5,5));



        // The full-screen background is an asset image sized to the theme's big dialog width and
        // height, while the inner panel gets a rounded drawable in the theme background colour.
        ViewStyles.setSizedBackground(this,agreementBg, XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        accountManagementBg.setBackground(ViewStyles.createSizedCornerDrawable(this, accountManagementBg, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

        // This screen is reached from another one, so only the back arrow is shown and it simply
        // finishes the activity.
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        titleView.setText("账号管理");
        backButton.setImageBitmap(AssetImageLoader.loadBitmap(this,"xyyou2_gray_back.png"));
        closeButton.setImageBitmap(AssetImageLoader.loadBitmap(this,"xyyou2_new_cloes.png"));

        ViewStyles.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(loginPhoneTitle, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(encryptedPhoneTitle, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(loginPasswordTitle, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(logoutAccountTitle, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(loginPhonePrompt, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(encryptedPhonePrompt, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(loginPasswordPrompt, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(logoutAccountPrompt, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(loginPhoneAction, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyles.setTextStyle(encryptedPhoneAction, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyles.setTextStyle(loginPasswordAction, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyles.setTextStyle(logoutAccountAction, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyles.setTextStyle(loginPhoneDivider, 0, XYTheme.theDividerColor);
        ViewStyles.setTextStyle(encryptedPhoneDivider, 0, XYTheme.theDividerColor);
        ViewStyles.setTextStyle(loginPasswordDivider, 0, XYTheme.theDividerColor);
        ViewStyles.setTextStyle(loginPasswordBottomDivider, 0, XYTheme.theDividerColor);

        // First load shows the loading dialog; later refreshes from onResume do not.
        loadAccountStatus(true);

        //若为注销账号，则显示注销账号选项 (switch code "9", whichever menu opened this screen)
        if (XYSdkPresenter.settings != null && XYSdkPresenter.settings.floatSwitchSet != null && XYSdkPresenter.settings.floatSwitchSet.contains("9")) {
            // Without switch code "9" the cancellation row keeps the visibility given by the
            // layout.
            logoutAccountLayout.setVisibility(View.VISIBLE);
        }



        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XYAccountManagementActivity.this.finish();
            }
        });


        //立即绑定
        loginPhoneClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both phone rows open XYIsBindPhoneActivity and differ only in the "code" extra:
                // "2" here for the login phone and "3" for the security phone.
                Intent intent =new Intent(context,XYIsBindPhoneActivity.class).putExtra("code","2");
                startActivity(intent);

            }
        });

        encryptedPhoneAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(context,XYIsBindPhoneActivity.class).putExtra("code","3");
                startActivity(intent);

            }
        });

        loginPasswordAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the isetpass value stored by the last successful status response, "1"
                // when a password exists, so the password screen gets the same state this screen
                // shows.
                Intent intent =new Intent(context,XYSetthePasswordActivity.class).putExtra("isetpass",StringUtils.isetpass);
                startActivity(intent);

            }
        });

        logoutAccountClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,XYAccountCancelActivity.class));
            }
        });



    }

    /**
     * Fetches the user's account status and updates the four rows and the shared StringUtils
     * fields. The Boolean argument is unboxed at the if, so it must not be null; both callers pass
     * a literal.
     */
    private void loadAccountStatus(final Boolean showLoadingDialog) {

        // With no logged-in user nothing is requested and no dialog is shown, so the rows keep
        // their layout texts.
        if(XYSdkPresenter.userInfo==null){
            return;
        }

        if (showLoadingDialog) {
            showLoading();
        }
        // Plain query string, for example bd_vid=a&design_id=b&token=c&uid=d, which is encrypted
        // together with the endpoint into the request passed to Soul.get.
        StringBuilder sb = new StringBuilder();
        sb.append("bd_vid="+StringUtils.bdVid);
        sb.append("&design_id="+StringUtils.desginId);
        sb.append("&token="+XYSdkPresenter.userInfo.token);
        sb.append("&uid="+XYSdkPresenter.userInfo.id);


        // AESencryption combines the query string and the endpoint into the encrypted URL that
        // Soul.get requests; the token and uid come from the current userInfo.
        String url = StringUtils.AESencryption(context,  sb, "https://www.sdkhost.example/sdkv3/profile/getUserStatus");

        // The anonymous TypeToken subclass keeps the full generic type at runtime, so the callback
        // can parse the body into XYCommonResp<TokenOrder>; only onSuccess is overridden here.
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {}, context) {

            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {

                try {
                    // Dismissed before any parsing, so the dialog closes even if decrypting or
                    // parsing below throws.
                    if (showLoadingDialog) {
                        XYAccountManagementActivity.this.dismissLoading();
                    }
                    XYCommonResp<TokenOrder> resp = response.body();
                    // On a response that is not successful nothing further happens and the rows
                    // keep their previous texts.
                    if (response.body().isSuccess()) {

                        // The status JSON arrives as ciphertext in result.orderNo and is decrypted
                        // with result.token as the second argument, then parsed by Gson into
                        // XY2AccountManagement.
                        String orderNo = resp.result.orderNo;
                        String decryptstr = StringUtils.AESdecrypt(orderNo, resp.result.token);
                        Gson gson = new Gson();
                        XY2AccountManagement accountStatus = gson.fromJson(decryptstr, XY2AccountManagement.class);

                        // These static fields are shared with the other SDK screens and are
                        // overwritten on every successful response.
                        StringUtils.realcard = accountStatus.realcard;
                        StringUtils.realname = accountStatus.realname;
                        StringUtils.pwdPhone = accountStatus.pwdPhone;

                        // TextUtils.equals returns true for two nulls, so this branch covers both
                        // an empty and a missing login number; it clears StringUtils.loginPhone to
                        // "".
                        if(TextUtils.equals(accountStatus.loginMobile,"")||TextUtils.equals(accountStatus.loginMobile,null)){
                            loginPhonePrompt.setText("立即绑定登录手机，享受手机快\n捷登录");
                            loginPhoneAction.setText("立即绑定");
                            StringUtils.loginPhone = "";
                        }else{
                            // Once a number exists the prompt switches to size 15 and shows the
                            // number as formatted by settingphone, and the button becomes the
                            // rebind action.
                            loginPhonePrompt.setTextSize(15);
                            loginPhonePrompt.setText(StringUtils.settingphone(accountStatus.loginMobile));
                            loginPhoneAction.setText("换绑手机");
                            StringUtils.loginPhone = accountStatus.loginMobile;
                            // islogin is stored only in the branches where a phone number is
                            // present; when both numbers are empty it keeps its earlier value.
                            StringUtils.islogin = accountStatus.islogin;
                        }

                        // Same rule as the login phone: an empty or null bindPhone shows the bind
                        // prompt and stores "" in StringUtils.bindPhone.
                        if(TextUtils.equals(accountStatus.bindPhone,"")||TextUtils.equals(accountStatus.bindPhone,null)){
                            encryptedPhonePrompt.setText("立即绑定密保手机，以便找回登\n录密码或身份验证");
                            encryptedPhoneAction.setText("立即绑定");
                            StringUtils.bindPhone = "";
                        }else{
                            encryptedPhonePrompt.setTextSize(15);
                            encryptedPhonePrompt.setText(StringUtils.settingphone(accountStatus.bindPhone));
                            encryptedPhoneAction.setText("换绑手机");
                            StringUtils.bindPhone = accountStatus.bindPhone;
                            StringUtils.islogin = accountStatus.islogin;
                        }

                        // Only the exact string "1" counts as a set password; any other value,
                        // null included, shows the set-password texts. The raw value is stored
                        // either way and later forwarded by the password click.
                        if(TextUtils.equals(accountStatus.isetpass,"1")){
                            loginPasswordPrompt.setText("已设置");
                            loginPasswordAction.setText("修改密码");
                            StringUtils.isetpass = accountStatus.isetpass;
                        }else{
                            loginPasswordPrompt.setText("尚未设置登录密码");
                            loginPasswordAction.setText("设置密码");
                            StringUtils.isetpass = accountStatus.isetpass;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            loadAccountStatus(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
