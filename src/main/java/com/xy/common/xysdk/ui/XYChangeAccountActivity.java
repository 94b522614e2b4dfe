/*
 * Shows a quick-login screen for accounts saved on the device: the newest saved record is shown,
 * the user can pick another from a dropdown or delete one, and then log in with that record's
 * stored credentials. onCreate runs findViews, then setupViews, then bindListeners. setupViews
 * loads the records from AccountStore and sorts them newest first. The listeners, the adapter rows
 * and the delete dialog all index into the same accountList and share selectedIndex. On a
 * successful server reply, the decrypted user info goes into the static XYSdkPresenter.userInfo
 * and the login-success handler runs. When the status is not "0", showCode runs first. A failed
 * reply opens XYLoginDialogActivity with the account prefilled.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.SystemUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XYChangeAccountActivity extends BaseControlActivity {
    private RelativeLayout rootLayout;
    private View bgView;
    private RelativeLayout mainLayout;
    private RelativeLayout inputLayout;
    private LinearLayout changeLayout;
    private LinearLayout accountListLayout;
    private ListView accountListView;
    private ImageView logoImage;
    private TextView versionText;
    private TextView tipText;
    private TextView otherLoginText;
    private TextView actionButton;
    private ImageView phoneIcon;
    private TextView accountText;
    private ImageView arrowImage;
    /**
     * Position in accountList of the record the action button logs in with. It starts at 0, the
     * newest record after sorting. Row clicks change it, and showDeleteDialog keeps it in step
     * when rows are removed.
     */
    private int selectedIndex = 0;
    /**
     * Saved login records, sorted by login time in descending order. Adapter positions and delete
     * indices refer to this list directly, so its order must match the rows shown.
     */
    private List<LoginRecord> accountList;
    private AccountAdapter accountAdapter;
    private AccountStore accountStore;
    /**
     * Built lazily on the first showDeleteDialog call and reused afterwards. dialogView,
     * cancelText, dialogContentText and the two dialog layouts are created together with it.
     */
    private AlertDialog deleteDialog;
    private TextView cancelText;
    private TextView dialogContentText;
    private View dialogView;
    private RelativeLayout dialogBackLayout;
    private RelativeLayout dialogContentLayout;
    private boolean isBack = false;


    /**
     * The order is required: setupViews and bindListeners both use the view fields that findViews
     * assigns. The listeners also read accountList, which setupViews loads. setupViews may already
     * have called finish(), but the calls after it still run.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_xychange_account"));
        findViews();
        setupViews();
        bindListeners();

        try {
            // Defaults to false when the extra is absent. The catch covers failures while reading
            // the launching intent's extras.
            isBack = getIntent().getBooleanExtra("isBack", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back does not simply close this screen. It goes through SystemUtils.exitGame, and a
     * confirmed exit finishes the activity held in StringUtils.gameActivity. A cancel does
     * nothing, so this screen stays.
     */
    @Override public void onBackPressed() {
        SystemUtils.exitGame(this, new XYExitCallback() {
            @Override public void onExitSuccess() {
                StringUtils.gameActivity.finish();
            }

            @Override public void onExitCancel() {
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // The whole screen is visible only while in the foreground. onPause hides it, for example
        // when XYLoginDialogActivity is opened on top.
        rootLayout.setVisibility(View.VISIBLE);
    }

    @Override protected void onPause() {
        super.onPause();
        rootLayout.setVisibility(View.GONE);
    }

    private void bindListeners() {
        // A tap on the main panel or the dimmed background collapses an open dropdown. It shows
        // changeLayout again and restores the down arrow. It does nothing when the dropdown is
        // closed.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (accountListView.getVisibility() == View.VISIBLE) {
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    arrowImage.setImageBitmap(
                            AssetImageLoader.loadBitmap(XYChangeAccountActivity.this,
                                    "xyyou3_changeaccount_down.png"));
                }
            }
        });
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (accountListView.getVisibility() == View.VISIBLE) {
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    arrowImage.setImageBitmap(
                            AssetImageLoader.loadBitmap(XYChangeAccountActivity.this,
                                    "xyyou3_changeaccount_down.png"));
                }
            }
        });
        // Toggles the dropdown. isShown also requires every ancestor to be visible. The list opens
        // only when there is more than one record, matching the arrow shown in setupViews. With
        // one record, the tap does nothing.
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (accountListView.isShown()) {
                    accountListView.setVisibility(View.GONE);
                    arrowImage.setImageBitmap(
                            AssetImageLoader.loadBitmap(XYChangeAccountActivity.this,
                                    "xyyou3_changeaccount_down.png"));
                } else {
                    if (accountList.size() > 1) {
                        accountListView.setVisibility(View.VISIBLE);
                        arrowImage.setImageBitmap(
                                AssetImageLoader.loadBitmap(XYChangeAccountActivity.this,
                                        "xyyou3_changeaccount_up.png"));
                    }
                }
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reads the record currently shown in the header. accountList is non-empty here,
                // because setupViews and the delete handler both leave the screen when no record
                // is left.
                final LoginRecord loginRecord = accountList.get(selectedIndex);
                if (TextUtils.equals(loginRecord.getType(), "0")) {
                    //账号快速登录
                    showLoading();
                    // Each pair starts with "&". The builder and the endpoint go to
                    // StringUtils.AESencryption, and its return value is the URL for the GET
                    // request. The uid and token come from the saved record.
                    StringBuilder params = new StringBuilder();
                    params.append("&uid=" + loginRecord.getUid())
                            .append("&token=" + loginRecord.getToken())
                            .append("&bd_vid=" + StringUtils.bdVid)
                            .append("&design_id=" + StringUtils.desginId)
                            .append("&uname=" + loginRecord.getAccount());
                    Soul.get(
                            StringUtils.AESencryption(XYChangeAccountActivity.this, params,
                                    "https://api.gamesdk.example/sdkv3/account/sdkAutoLogin"))
                            .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(
                                    new TypeToken<XYCommonResp<TokenOrder>>() {
                                    }, XYChangeAccountActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                                    // Dismissed before the body is examined, so the loading
                                    // indicator closes on both the success and the failure branch.
                                    dismissLoading();
                                    XYCommonResp<TokenOrder> commonResp = response.body();
                                    if (response.body().isSuccess()) {
                                        // The result's orderNo and token are passed to
                                        // StringUtils.AESdecrypt. The returned string is parsed by
                                        // Gson into the shared XYSdkPresenter.userInfo, replacing
                                        // any earlier value.
                                        String accountInfo = StringUtils.AESdecrypt(
                                                commonResp.result.orderNo,
                                                commonResp.result.token);

                                        XYSdkPresenter.userInfo =
                                                new Gson().fromJson(accountInfo, XYUserInfo.class);

                                        // The server payload is overlaid with the locally saved
                                        // account and password. type and isreg are then set to
                                        // "0", marking the shared user info as an account-record
                                        // login.
                                        XYSdkPresenter.userInfo.account = loginRecord.getAccount();
                                        XYSdkPresenter.userInfo.password = loginRecord.getPassword();

                                        XYSdkPresenter.userInfo.type = "0";
                                        XYSdkPresenter.userInfo.isreg = "0";

                                        // Any status other than "0" goes through showCode with the
                                        // status parsed as an int. Integer.parseInt throws
                                        // NumberFormatException for null or non-numeric text.
                                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status),
                                                    "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {

                                                        @Override public void success(String msg) {
                                                            // Runs the same sequence as the direct branch below:
                                                            // the click event "SwiftLoginSuc", then
                                                            // handleLoginSuccess, then finish. The only addition
                                                            // is a channel register report when isRegistered()
                                                            // holds.
                                                            if(XYSdkPresenter.userInfo.isRegistered()){ //注册上报
                                                                XYLoginCenter.instance().reportChannelRegister(
                                                                        XYChangeAccountActivity.this,
                                                                        XYSdkPresenter.userInfo,"register");
                                                            }
                                                            StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdkPresenter.userInfo.id,"SwiftLoginSuc","1");
                                                            XYLoginCenter.instance().handleLoginSuccess(XYChangeAccountActivity.this,XYSdkPresenter.userInfo);
                                                            finish();
                                                        }

                                                        // On failure, nothing runs. The screen stays open
                                                        // with the loading indicator already dismissed.
                                                        @Override public void fail() {
                                                        }
                                                    });
                                        } else {
                                            StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdkPresenter.userInfo.id,"SwiftLoginSuc","1");
                                            XYLoginCenter.instance().handleLoginSuccess(
                                                    XYChangeAccountActivity.this,
                                                    XYSdkPresenter.userInfo);
                                            finish();
                                        }
                                    } else {
                                        // The server's msg is shown as a tip. Then the full login
                                        // dialog opens with code 2 and the account passed as
                                        // "showAccout". This activity is not finished, so it
                                        // remains underneath, hidden by onPause.
                                        ToastUtils.showSuccessTipAt(XYChangeAccountActivity.this,
                                                response.body().msg,
                                                2);
                                        startActivity(new Intent(XYChangeAccountActivity.this,
                                                XYLoginDialogActivity.class).putExtra(
                                                "isNeedBack", true)
                                                .putExtra("code", 2)
                                                .putExtra("isset", true)
                                                .putExtra("showAccout",
                                                        loginRecord.getAccount()));
                                    }
                                }
                            });
                } else {
                    //手机快速登录
                    showLoading();
                    StringBuilder params = new StringBuilder();
                    // The phone variant sends the saved number as mobile with its mobile token and
                    // an empty code. It sends no uid or uname.
                    params.append("&mobile=" + loginRecord.getAccount())
                            .append("&token=" + loginRecord.getMobileToken())
                            .append("&code=")
                            .append("&bd_vid=" + StringUtils.bdVid)
                            .append("&design_id=" + StringUtils.desginId);
                    Soul.get(
                            StringUtils.AESencryption(XYChangeAccountActivity.this, params,
                                    "https://api.gamesdk.example/sdkv3/account/autoMobileLogin"))
                            .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(
                                    new TypeToken<XYCommonResp<TokenOrder>>() {
                                    }, XYChangeAccountActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                                    dismissLoading();
                                    XYCommonResp<TokenOrder> commonResp = response.body();
                                    if (response.body().isSuccess()) {
                                        String accountInfo = StringUtils.AESdecrypt(
                                                commonResp.result.orderNo,
                                                commonResp.result.token);

                                        XYSdkPresenter.userInfo =
                                                new Gson().fromJson(accountInfo, XYUserInfo.class);

                                        // Unlike the account branch, no password is copied, and
                                        // type is set to "1" for a phone login. isreg is still
                                        // forced to "0".
                                        XYSdkPresenter.userInfo.account = loginRecord.getAccount();
                                        XYSdkPresenter.userInfo.type = "1";
                                        XYSdkPresenter.userInfo.isreg = "0";

                                        // Same status handling as the account branch: a non-"0"
                                        // status first goes through showCode, then the success
                                        // sequence runs.
                                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status),
                                                    "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {

                                                        @Override public void success(String msg) {
                                                            if(XYSdkPresenter.userInfo.isRegistered()){ //注册上报
                                                                XYLoginCenter.instance().reportChannelRegister(
                                                                        XYChangeAccountActivity.this,
                                                                        XYSdkPresenter.userInfo,"register");
                                                            }
                                                            StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdkPresenter.userInfo.id,"SwiftLoginSuc","1");
                                                            XYLoginCenter.instance().handleLoginSuccess(XYChangeAccountActivity.this,XYSdkPresenter.userInfo);
                                                            finish();
                                                        }

                                                        @Override public void fail() {
                                                        }
                                                    });
                                        } else {
                                            StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdkPresenter.userInfo.id,"SwiftLoginSuc","1");
                                            XYLoginCenter.instance().handleLoginSuccess(XYChangeAccountActivity.this,XYSdkPresenter.userInfo);
                                            finish();
                                        }
                                    } else {
                                        // On failure, the login dialog opens with code 1 and the
                                        // number prefilled through "showPhone" instead of
                                        // "showAccout".
                                        ToastUtils.showSuccessTipAt(XYChangeAccountActivity.this,
                                                response.body().msg,
                                                2);
                                        startActivity(new Intent(XYChangeAccountActivity.this,
                                                XYLoginDialogActivity.class).putExtra(
                                                "isNeedBack", true)
                                                .putExtra("code", 1)
                                                .putExtra("isset", true)
                                                .putExtra("showPhone", loginRecord.getAccount()));
                                    }
                                }
                            });
                }
            }
        });
        otherLoginText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the full login dialog on top without finishing this screen, so returning
                // shows the quick-login list again.
                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginDialogActivity.class).putExtra(
                        "isNeedBack", true));
            }
        });
    }

    private void setupViews() {
        // The large background image is applied only when AssetImageLoader.assetDir is not
        // "xy3default/".
        if (!TextUtils.equals("xy3default/", AssetImageLoader.assetDir)) {
            ViewStyles.setSizedBackground(XYChangeAccountActivity.this,bgView,XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        }
        accountListLayout.setBackground(ViewStyles.createCornerDrawable(this, 2, "#d1d1d1",
                XYTheme.transparent, DensityUtils.dpToPx(this, 1.0F)));
        mainLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight,
                XYTheme.backgroundColor, XYTheme.UIRadius));

        inputLayout.setBackground(ViewStyles.createCornerDrawable(this, 2, "#d1d1d1",
                XYTheme.transparent, DensityUtils.dpToPx(this, 1.0F)));

        // Uses the button image when the asset loads. Otherwise it draws a rounded rectangle in
        // XYTheme.mainColor with the theme's button size and radius.
        if(AssetImageLoader.loadBitmapFromAssets(XYChangeAccountActivity.this,"xyyou2_clickbutton.png") != null){
            ViewStyles.setSizedBackground(XYChangeAccountActivity.this,actionButton,XYTheme.buttonWidth, XYTheme.buttonHeight,"xyyou2_clickbutton.png");
        }else{
            actionButton.setBackground(ViewStyles.createSizedCornerDrawable(this, actionButton, XYTheme.buttonWidth,
                    XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        // The logo is loaded only when settings exist and carry a non-empty logoIconSet. Otherwise
        // the layout's own image stays.
        if(XYSdkPresenter.settings != null && !TextUtils.isEmpty(XYSdkPresenter.settings.logoIconSet))ImageLoader.with(this).load(XYSdkPresenter.settings.logoIconSet).into(logoImage);
        // Shows the app's version name, then the fixed text "v13.75" on a second line.
        versionText.setText(SystemUtils.getVersionName(this) + "\nv13.75");


        ViewStyles.setTextStyle(versionText, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(otherLoginText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyles.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);

        arrowImage.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou3_changeaccount_down.png"));


        accountStore = new AccountStore(this);
        // Any failure from here on, such as a null or empty list, is caught below and sends the
        // user to the full login dialog.
        accountList = accountStore.loadAccounts();

        try {
            // Sorts newest first and never returns 0: equal times compare as 1. Example: login
            // times 300, 100, 200 become 300, 200, 100, so index 0 is the most recent login.
            Collections.sort(accountList, new Comparator<LoginRecord>() {
                @Override public int compare(LoginRecord s1, LoginRecord s2) {
                    return s1.getLoginTime() > s2.getLoginTime() ? -1 : 1;
                }
            });


            // The adapter is only created when there are at least two records. Delete buttons
            // exist only in adapter rows, so accountAdapter is set whenever showDeleteDialog runs.
            if (accountList.size() > 1) {
                arrowImage.setVisibility(View.VISIBLE);
                accountAdapter = new AccountAdapter();
                accountListView.setAdapter(accountAdapter);
            } else {
                arrowImage.setVisibility(View.GONE);
            }

            // The header starts on record 0, matching the initial selectedIndex. Type "0" shows
            // the raw account with the account icon. Any other type is formatted with
            // StringUtils.getPhone and gets the phone icon.
            if (TextUtils.equals(accountList.get(0).getType(), "0")) {
                accountText.setText(accountList.get(0).getAccount());
                phoneIcon.setImageBitmap(AssetImageLoader.loadBitmap(this,
                        "xyyou3_changeaccount_account.png"));
            } else {
                accountText.setText(StringUtils.getPhone(accountList.get(0).getAccount()));
                phoneIcon.setImageBitmap(
                        AssetImageLoader.loadBitmap(this, "xyyou3_changeaccount_phone.png"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(this, XYLoginDialogActivity.class).putExtra(
                    "isNeedBack", true));
            finish();
        }



    }

    /**
     * 初始化UI
     */
    private void findViews() {
        // Every view is looked up by resource name at runtime through ResourceIdResolver, so these
        // names must exist in the layout resources.
        rootLayout = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_rl_layout_changeaccount"));
        bgView = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_view_bg_changeAccount"));
        mainLayout = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_rl_mainui_changeAccount"));
        inputLayout = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_rl_input_changeAccount"));
        actionButton = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_btn_action_changeAccount"));
        logoImage = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_iv_logo_changeAccount"));
        versionText = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_tv_version_changeAccount"));
        tipText = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_tv_tip_changeAccount"));
        phoneIcon = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_iv_phoneicon_changeAccount"));
        arrowImage = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_iv_blow_changeAccount"));
        otherLoginText = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_tv_other_changeAccount"));
        accountText = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_tv_account_changeAccount"));
        changeLayout = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_ll_change_changeAccount"));
        accountListView = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_lv_account_changeAccount"));
        accountListLayout = findViewById(
                ResourceIdResolver.getIdentifier(this, "id", "xy_ll_accountlist_changeAccount"));
        LinearLayout.LayoutParams linearParams =
                (LinearLayout.LayoutParams) accountListLayout.getLayoutParams();

    }

    /**
     * Asks before removing a saved record. account is the raw stored value, and index is the
     * adapter position, which equals its index in accountList.
     */
    private void showDeleteDialog(final String account, final int index) {
        // The dialog view, its text views and the cancel-style button are built only once. Their
        // text, styling and the keep-button listener carry over to later calls.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).create();
            dialogView = LayoutInflater.from(this).inflate(
                    ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_select"), null);
            dialogContentText = dialogView.findViewById(
                    ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
            TextView okText = dialogView.findViewById(
                    ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
            cancelText = dialogView.findViewById(
                    ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));

            ViewStyles.setTextStyle(dialogContentText, XYTheme.loginTipSize, XYTheme.primaryColor);

            dialogBackLayout = dialogView.findViewById(
                    ResourceIdResolver.getIdentifier(this, "id", "rl_dialog_back"));
            dialogContentLayout = dialogView.findViewById(
                    ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_content_dialog"));

            // okText carries the "取消" (cancel) label and only dismisses. cancelText carries the
            // "确认删除" (confirm delete) label, and the listener set further down performs the
            // removal.
            okText.setText("取消");
            cancelText.setText("确认删除");
            ViewStyles.setTextStyle(cancelText, XYTheme.buttonSize, XYTheme.buttonColor);

            cancelText.setBackground(ViewStyles.createSizedCornerDrawable(this,cancelText,0,0,XYTheme.mainColor,XYTheme.UIRadius));
            okText.setBackground(ViewStyles.createCornerDrawable(this, 1, XYTheme.mainColor,
                    "", XYTheme.UIRadius));
            ViewStyles.setTextStyle(okText, XYTheme.buttonSize, XYTheme.mainColor);

            okText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
        // The message is rebuilt on each call. Phone records are formatted with
        // StringUtils.getPhone, while account records show the stored text as is.
        if (TextUtils.equals(accountList.get(index).getType(), "0")) {
            dialogContentText.setText("确定从列表中删除【" + account + "】账号及密码？");
        } else {
            dialogContentText.setText(
                    "确定从列表中删除【" + StringUtils.getPhone(account) + "】账号及密码？");
        }

        // Colours the bracketed name, including both brackets, in mainColor. Example: for
        // "确定从列表中删除【abc】账号及密码？", 【 is at index 8 and 】 at 12, so the span covers [8, 13).
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(dialogContentText.getText().toString());
        spannableStringBuilder.setSpan(new ForegroundColorSpan(
                        Color.parseColor(XYTheme.mainColor)),
                dialogContentText.getText().toString().indexOf("【"),
                dialogContentText.getText().toString().indexOf("】") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogContentText.setMovementMethod(LinkMovementMethod.getInstance());
        dialogContentText.setText(spannableStringBuilder);

        // Set again on every call so the listener captures this call's account and index,
        // replacing the listener from the previous call.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                deleteDialog.dismiss();
                // Removes the record from the in-memory list by position and from the store by
                // account value. Both must stay consistent with the rows shown.
                accountList.remove(index);
                accountStore.removeAccount(account);
                // With no records left, there is nothing to quick-login with, so the full login
                // dialog replaces this screen.
                if (accountList == null || accountList.size() == 0) {
                    startActivity(new Intent(XYChangeAccountActivity.this,
                            XYLoginDialogActivity.class));
                    finish();
                } else {
                    accountAdapter.notifyDataSetChanged();
                    // Keeps selectedIndex pointing at the same record. If the selected row was
                    // deleted, selection falls back to the newest record and the header is
                    // redrawn. If an earlier row was deleted, the index shifts down. Example:
                    // selected 3, delete 1, selected becomes 2.
                    if (index == selectedIndex) {
                        selectedIndex = 0;
                        if (TextUtils.equals(accountList.get(0).getType(), "0")) {
                            accountText.setText(accountList.get(0).getAccount());
                            phoneIcon.setImageBitmap(AssetImageLoader.loadBitmap(
                                    XYChangeAccountActivity.this,
                                    "xyyou3_changeaccount_account.png"));
                        } else {
                            accountText.setText(
                                    StringUtils.getPhone(accountList.get(0).getAccount()));
                            phoneIcon.setImageBitmap(AssetImageLoader.loadBitmap(
                                    XYChangeAccountActivity.this,
                                    "xyyou3_changeaccount_phone.png"));
                        }
                    } else if (selectedIndex > index) {
                        selectedIndex--;
                    }
                    // Matches inputLayout's rule that the dropdown opens only with more than one
                    // record.
                    if (accountList.size() == 1) {
                        arrowImage.setVisibility(View.GONE);
                    } else {
                        arrowImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        deleteDialog.show();
        // The content view is installed after show(). The dialog's two layouts are then given
        // their theme backgrounds and sizes on every showing.
        deleteDialog.setContentView(dialogView);
        ViewStyles.setSizedBackground(XYChangeAccountActivity.this, dialogBackLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        dialogContentLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, dialogContentLayout,
                XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

    }

    /**
     * Caches a row's views in the convertView tag, so a recycled row skips the findViewById
     * lookups.
     */
    class AccountViewHolder {
        TextView accountText;
        ImageView iconImage, deleteImage;
    }

    /**
     * Rows read accountList directly by position. getItem and getItemId return placeholders
     * because nothing here calls them.
     */
    class AccountAdapter extends BaseAdapter {

        @Override public int getCount() {
            // Shows at most five rows. Example: with seven saved records, only the five newest
            // appear, and the older two stay in accountList without a row.
            return accountList.size() <= 5 ? accountList.size() : 5;
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates and styles a row only when there is no recycled view. A recycled view reuses
         * its tagged holder.
         */
        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            AccountViewHolder accountViewHolder = null;
            if (convertView == null) {
                accountViewHolder = new AccountViewHolder();
                convertView = LayoutInflater.from(XYChangeAccountActivity.this).inflate(
                        ResourceIdResolver.getIdentifier(XYChangeAccountActivity.this, "layout",
                                "item_account_changeaccount"), null);
                accountViewHolder.accountText = convertView.findViewById(
                        ResourceIdResolver.getIdentifier(XYChangeAccountActivity.this, "id",
                                "xy_tv_account_itemaccount"));
                ViewStyles.setTextStyle(accountViewHolder.accountText,XYTheme.buttonSize, XYTheme.secondaryColor);
                accountViewHolder.iconImage = convertView.findViewById(
                        ResourceIdResolver.getIdentifier(XYChangeAccountActivity.this, "id",
                                "xy_iv_icon_itemaccount"));
                accountViewHolder.deleteImage = convertView.findViewById(
                        ResourceIdResolver.getIdentifier(XYChangeAccountActivity.this, "id",
                                "xy_iv_del_itemaccount"));
                accountViewHolder.deleteImage.setImageBitmap(AssetImageLoader.loadBitmap(
                        XYChangeAccountActivity.this,  "xyyou2_new_cloes.png"));
                convertView.setTag(accountViewHolder);
            } else {
                accountViewHolder = (AccountViewHolder) convertView.getTag();
            }

            // Listeners are rebound on each call because a recycled view may now show a different
            // position. Each listener captures that position and its record.
            final LoginRecord loginRecord = accountList.get(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    arrowImage.setImageBitmap(
                            AssetImageLoader.loadBitmap(XYChangeAccountActivity.this,
                                    "xyyou3_changeaccount_down.png"));
                    // Selecting a row collapses the dropdown, copies the record into the header
                    // and makes it the record the action button will use.
                    if (TextUtils.equals(accountList.get(position).getType(), "0")) {
                        accountText.setText(loginRecord.getAccount());
                        phoneIcon.setImageBitmap(
                                AssetImageLoader.loadBitmap(XYChangeAccountActivity.this,
                                        "xyyou3_changeaccount_account.png"));
                    } else {
                        accountText.setText(StringUtils.getPhone(loginRecord.getAccount()));
                        phoneIcon.setImageBitmap(
                                AssetImageLoader.loadBitmap(XYChangeAccountActivity.this,
                                        "xyyou3_changeaccount_phone.png"));
                    }
                    selectedIndex = position;
                }
            });
            accountViewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Passes the raw stored account and the row position, which showDeleteDialog
                    // uses to remove the record from the list and the store.
                    showDeleteDialog(loginRecord.getAccount(), position);
                }
            });
            // Rows use the gray variants of the account and phone icons, while the header uses the
            // coloured ones. Phone numbers are formatted the same way in both places.
            if (TextUtils.equals(loginRecord.getType(), "0")) {
                accountViewHolder.accountText.setText(loginRecord.getAccount());
                accountViewHolder.iconImage.setImageBitmap(
                        AssetImageLoader.loadBitmap(XYChangeAccountActivity.this,
                                "xyyou3_changeaccount_account_gray.png"));
            } else {
                accountViewHolder.accountText.setText(StringUtils.getPhone(loginRecord.getAccount()));
                accountViewHolder.iconImage.setImageBitmap(
                        AssetImageLoader.loadBitmap(XYChangeAccountActivity.this,
                                "xyyou3_changeaccount_phone_gray.png"));
            }

            return convertView;
        }
    }
}
