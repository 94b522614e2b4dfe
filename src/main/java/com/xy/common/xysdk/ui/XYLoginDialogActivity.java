/*
 * Runs the SDK login dialog as one activity whose single form is rewired by showMode into seven
 * modes: one-key register (0), one-key login (1), account login (2), mobile code login (3),
 * register (4), forgot-password verification (5) and change password (6). onCreate reads stored
 * preferences and then does one of three things: logs in by itself (saved password or stored
 * mobile token) with the form hidden, hands over to XYLoginCenter.startLogin, or calls showMode.
 * Each action builds a parameter string, encrypts it through XYPayCenter, sends it with RxLoader
 * and, on success, decrypts the reply into an XYUserInfo, stores the account and finishes with a
 * result. Two Handler subclasses drive the resend countdowns and the post-registration screenshot
 * countdown from timestamps kept on the activity.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.xy.common.xysdk.ApiService;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.AesCipher;
import com.xy.common.xysdk.util.AppMetaUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ScreenshotUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;

/**
 * Passes itself as the callback to XYLoginCenter.startLogin and loginWithPassword, so those
 * results return to this instance. The mode field, savedAccount and the two code timestamps are
 * the state that showMode, the request methods and both handlers share.
 */
public class XYLoginDialogActivity extends BaseControlActivity {
    private TextView versionText, registerTipsText, registerAccountText, registerPasswordText, dialogTitle,
            passwordGetButton, forgetPasswordButton;
    private EditText accountEdit, passwordEdit, mobileEdit;
    private LinearLayout accountEditLayout, passwordEditLayout, registerHintLayout, switchLayout, loginConfigLayout,
            mobileEditLayout, registerSuccessLayout;
    private ImageView accountEditIcon, passwordEditIcon, recodePasswordCheck, autoLoginCheck, accountSwitch,
            passwordSwitch, accountDeleteIcon, passwordDeleteIcon, mobileDeleteIcon;
    private View passwordEditDivider, mobileSwitch, loginSwitch, registerSwitch, backButton,
            recodePasswordButton, autoLoginButton, switchDivider, dialogLayout, switchDividerOne;
    /**
     * Built on the first back press and reused on later presses, so each press shows the same
     * dialog instance.
     */
    private AlertDialog exitDialog = null;


    /**
     * Mode currently on screen. showMode writes it before changing any view. The tab-switch
     * guards, oneKeyLogin's choice of success path and ResendCountdownHandler's decision to draw
     * its label all read it.
     */
    private int mode;
    /**
     * Read from the "guest_uid" extra and left null when the intent lacks it.
     */
    private String guestUid = null;
    /**
     * Read from the "can_cancel" extra, defaulting to false. Only when true does a tap on the
     * outer dialog layout end the activity with RESULT_CANCELED.
     */
    private boolean canCancel;
    /**
     * Created lazily on the first tap of the account switch in modes 1 and 2, then reused on every
     * later tap.
     */
    private ListPopupWindow accountPopup;
    /**
     * Remember-password and auto-login choices loaded from preferences. The two click handlers
     * keep them coupled: autoLogin can only be true while recodePassword is also true.
     */
    private boolean recodePassword, autoLogin;
    protected LinearLayout loginDialogLayout;
    protected TextView actionButton;
    protected FrameLayout loadingProgress;
    /**
     * savedAccount is the last account from XYLoginCenter. showMode calls length() on its account
     * and password, so both must be non-null. pendingAccount holds the registered account while a
     * storage permission request is open.
     */
    protected XYAccount savedAccount, pendingAccount;
    /**
     * Listener for the register-success button. It is kept alongside pendingAccount until
     * onRequestPermissionsResult can show the success screen.
     */
    protected View.OnClickListener pendingListener;
    /**
     * Stored login method. Account register and login success paths write 2, and mobile login
     * writes 3. onCreate and the switch handlers branch on the values 0 to 3.
     */
    protected int loginConfig;
    /**
     * Set when onCreate starts an automatic login with the form hidden. The loginByMobile failure
     * paths clear it and call showMode so the form reappears.
     */
    protected boolean autoLoginInProgress = false;
    /**
     * Set after a successful password change. Mode 2 then fills both fields from savedAccount,
     * which changePassword has updated.
     */
    private boolean passwordChangedFlag = false;
    /**
     * Filled by a successful verification in sendMobileCode. resetMobile receives that method's
     * account argument and resetCode its mobile argument. Mode 6 passes them to changePassword in
     * that same order, so the account lands in its account parameter and the mobile number in its
     * mobile parameter.
     */
    private String resetMobile, resetCode;

    /**
     * Identifier for the storage permission request. onRequestPermissionsResult matches on it
     * before resuming the register-success screen.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x1002;
    private Handler captureHandler;
    /**
     * Moment the screenshot was saved. Every tick of the three-second countdown measures from it.
     */
    private long screenshotTime;

    /**
     * Drives the register-success screen. Message 1 saves a screenshot of the shown credentials,
     * and message 0 ticks a three-second countdown that ends by clicking the action button. The
     * activity is held through a WeakReference, and each message returns early once the reference
     * has been cleared.
     */
    private static class CaptureCountdownHandler extends Handler {
        private WeakReference<XYLoginDialogActivity> activityRef;

        public CaptureCountdownHandler(XYLoginDialogActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Starting value only. Each tick recomputes it from elapsed time, so a late message does
         * not stretch the countdown.
         */
        int countdown = 3;

        @Override
        public void handleMessage(Message msg) {
            XYLoginDialogActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 0:
                    // Example: 1,200 ms after screenshotTime, 1200 / 1000 is 1, so countdown is 2
                    // and the label reads "(2s)". At 3,050 ms it is 0.
                    countdown = (int) (3 - (System.currentTimeMillis() - activity.screenshotTime) / 1000);
                    if (countdown <= 0) {
                        // Runs the listener that showRegisterSuccess installed, which completes
                        // the login and finishes. No message is posted again, so the ticking stops
                        // here.
                        activity.actionButton.performClick();
                    } else {
                        String text = activity.getString(ResourceIdResolver.getIdentifier(activity, "string", "xyyou_game_start_count_down")) + "(" + countdown + "s)";
                        activity.actionButton.setText(text);
                        // Schedules the next tick one second later. The loop continues until the
                        // remaining time reaches zero.
                        sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1:
                    // saveBitmap is only attempted when a bitmap was captured, so a null capture
                    // counts as a failed save.
                    Bitmap screenshot = ScreenshotUtils.captureScreen(activity);
                    boolean result = screenshot != null && ScreenshotUtils.saveBitmap(activity, screenshot);
                    if (result) {
                        activity.showToast("保存截图成功");
                        // Shows "(3s)" at once so the label is correct before the first tick,
                        // which arrives a second later.
                        String text = activity.getString(ResourceIdResolver.getIdentifier(activity, "string", "xyyou_game_start_count_down")) + "(3s)";
                        activity.actionButton.setText(text);
                        activity.registerTipsText.setText(ResourceIdResolver.getIdentifier(activity, "string", "xyyou_bind_phone_tips"));
                        // The tick is delayed by 1000 ms and runs on this same thread, so
                        // screenshotTime is set on the next line before that tick reads it.
                        sendEmptyMessageDelayed(0, 1000);
                        activity.screenshotTime = System.currentTimeMillis();
                    } else {
                        // On failure no countdown starts. The user must press the action button
                        // themselves after taking a screenshot by hand.
                        activity.registerTipsText.setText(ResourceIdResolver.getIdentifier(activity, "string", "xyyou_bind_phone_tips_no_save"));
                        activity.showToast("保存截图失败，请手动截图");
                    }
                    // showRegisterSuccess disabled the button. It is enabled here in both
                    // branches, so the user can always continue after the save attempt.
                    activity.actionButton.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Times of the last successful code sends. lastAccountCodeTime feeds the mode-3 countdown (set
     * in loginByMobile) and lastMobileCodeTime feeds the mode-5 countdown (set in sendMobileCode).
     */
    private long lastAccountCodeTime, lastMobileCodeTime;

    /**
     * Builds a dropdown of stored account names anchored under the account field. Picking an entry
     * fills both the account and its stored password.
     */
    private void showAccountList(final ArrayList<XYAccount> accounts) {
        String[] data = new String[accounts.size()];
        // Copies only the account names into a parallel array, so a list position maps straight
        // back to the same XYAccount.
        for (int i = 0, l = accounts.size(); i < l; i++) {
            data[i] = accounts.get(i).account;
        }
        accountPopup = new ListPopupWindow(this);
        accountPopup.setAdapter(new ArrayAdapter<String>(this, ResourceIdResolver.getIdentifier(this, "layout", "simple_text_1"), data));
        accountPopup.setAnchorView(accountEditLayout);
        // Non-modal, so touches outside the popup still reach the form underneath.
        accountPopup.setModal(false);
        accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                accountEdit.setText(accounts.get(position).account);
                passwordEdit.setText(accounts.get(position).password);
                accountPopup.dismiss();
            }
        });
        // When the popup closes, the arrow icon is restored. The switch stays disabled until 300
        // ms after dismissal, so a tap landing in that window cannot reopen the list at once.
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                accountSwitch.setImageResource(ResourceIdResolver.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_other_select"));
                accountSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountSwitch.setEnabled(true);
                    }
                }, 300);
            }
        });
    }

    /**
     * One resend countdown per code flow. They are separate so that the mode-3 and mode-5 timers
     * run independently.
     */
    private Handler accountCountdownHandler, mobileCountdownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sticky immersive mode hides the navigation bar while the dialog is shown.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_login_register"));

        Intent intent = this.getIntent();
        // Without an intent, guestUid stays null and canCancel stays false.
        if (intent != null) {
            guestUid = intent.getStringExtra("guest_uid");
            canCancel = intent.getBooleanExtra("can_cancel", false);
        }

        dialogLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutDialog"));
        registerAccountText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_registerAccount"));
        registerPasswordText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_registerPassword"));
        registerTipsText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_registerTips"));
        registerSuccessLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutRegisterSuccess"));
        versionText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_versionName"));
        loadingProgress = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_loadingProgress"));
        loginDialogLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutLoginDialog"));
        dialogTitle = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_dialogTitle"));
        accountEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_accountEdit"));
        passwordEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_passwordEdit"));
        actionButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_btnAction"));
        accountEditLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutAccountEdit"));
        passwordEditLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutPasswordEdit"));
        backButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_btnBack"));
        accountEditIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_accountEditIcon"));
        accountSwitch = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_accountSwitch"));
        passwordEditIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_passwordEditIcon"));
        passwordSwitch = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_passwordSwitch"));
        passwordEditDivider = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_passwordEditDivider"));
        passwordGetButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_btnPasswordGet"));
        loginConfigLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutLoginConfig"));
        registerHintLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutRegisterHint"));
        switchDivider = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutSwitchDivider"));
        switchLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutSwitch"));
        mobileSwitch = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_mobileSwitch"));
        loginSwitch = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_loginSwitch"));
        registerSwitch = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_registerSwitch"));
        recodePasswordButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_btnRecodePassword"));
        recodePasswordCheck = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_recodePasswordCheck"));
        autoLoginButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_btnAutoLogin"));
        autoLoginCheck = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_autoLoginCheck"));
        forgetPasswordButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_btnForgetPassword"));
        mobileEditLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_layoutMobileEdit"));
        mobileEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_mobileEdit"));
        accountDeleteIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_accountDelete"));
        mobileDeleteIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_mobileDelete"));
        passwordDeleteIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_passwordDelete"));
        switchDividerOne = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_btnSwitchDivider_1"));

        if (canCancel) {
            // Only attached when cancelling is allowed, so by default a tap outside the form does
            // nothing.
            dialogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

        // Each clear icon empties its field and hides itself. The watchers below would also hide
        // it, once the text is empty.
        accountDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
                accountDeleteIcon.setVisibility(View.INVISIBLE);
            }
        });

        mobileDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileEdit.setText("");
                mobileDeleteIcon.setVisibility(View.INVISIBLE);
            }
        });

        passwordDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText("");
                passwordDeleteIcon.setVisibility(View.INVISIBLE);
            }
        });

        // Each of the three watchers shows its clear icon only while the field has text. Each also
        // moves the cursor to the end after every change, including edits made in the middle.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    accountEdit.setSelection(s.length());
                    accountDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mobileEdit.setSelection(s.length());
                    mobileDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    mobileDeleteIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordEdit.setSelection(s.length());
                    passwordDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Gives the password field the same typeface as the account field.
        passwordEdit.setTypeface(accountEdit.getTypeface());
        // The label uses the same "13.75" string that every request in this class sends as its
        // version parameter.
        versionText.setText(String.format("v%s", "13.75"));

        // Resource ids for the two checkbox images. They are shared by both toggles and their
        // initial state below.
        final int grayStroke = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_bg_edit_gray_stroke");
        final int checkedIcon = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_checked");

        // false binds a handler to lastAccountCodeTime and mode 3. true binds one to
        // lastMobileCodeTime and mode 5.
        accountCountdownHandler = new ResendCountdownHandler(this, false);
        mobileCountdownHandler = new ResendCountdownHandler(this, true);
        captureHandler = new CaptureCountdownHandler(this);

        // Must be loaded before any showMode call, since every mode reads savedAccount or
        // loginConfig.
        savedAccount = XYLoginCenter.instance().getLastAccount(this);
        loginConfig = PreferenceUtils.getLoginConfig(this);

        recodePassword = PreferenceUtils.isRecodePassword(this);
        recodePasswordCheck.setImageResource(recodePassword ? checkedIcon : grayStroke);
        autoLogin = PreferenceUtils.isAutoLogin(this);
        autoLoginCheck.setImageResource(autoLogin ? checkedIcon : grayStroke);

        // Toggles remember-password and saves it. Turning it off also forces auto-login off and
        // saves that, keeping the rule that auto-login needs a remembered password.
        recodePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recodePassword = !recodePassword;
                recodePasswordCheck.setImageResource(recodePassword ? checkedIcon : grayStroke);
                PreferenceUtils.setRecodePassword(XYLoginDialogActivity.this, recodePassword);
                if (!recodePassword) {
                    autoLogin = false;
                    // recodePassword is false inside this branch, so the ternary picks grayStroke
                    // and the auto-login box shows unchecked.
                    autoLoginCheck.setImageResource(recodePassword ? checkedIcon : grayStroke);
                    PreferenceUtils.setAutoLogin(XYLoginDialogActivity.this, autoLogin);
                }
            }
        });

        // Toggles auto-login and saves it. Turning it on also switches remember-password on, the
        // mirror of the rule above.
        autoLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLogin = !autoLogin;
                autoLoginCheck.setImageResource(autoLogin ? checkedIcon : grayStroke);
                PreferenceUtils.setAutoLogin(XYLoginDialogActivity.this, autoLogin);
                if (autoLogin) {
                    recodePassword = true;
                    // autoLogin is true inside this branch, so the remember-password box shows
                    // checked.
                    recodePasswordCheck.setImageResource(autoLogin ? checkedIcon : grayStroke);
                    PreferenceUtils.setRecodePassword(XYLoginDialogActivity.this, recodePassword);
                }
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate activity rather than switching this form to mode 5.
                startActivity(new Intent(XYLoginDialogActivity.this, XYForgetPWActivity.class));
            }
        });

        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 129 is the text class with the password variation (masked), and 145 is the text
                // class with the visible-password variation. Any other current type becomes 129,
                // that is, masked.
                int inputType = (passwordEdit.getInputType() == 129) ? 145 : 129;
                passwordEdit.setInputType(inputType);
                if (inputType == 129) {
                    passwordSwitch.setImageResource(ResourceIdResolver.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password_invisible"));
                } else {
                    passwordSwitch.setImageResource(ResourceIdResolver.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password_visible"));
                }
            }
        });

        mobileSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guard so tapping the tab already shown does not reset the fields.
                if (mode == 3) return;
                showMode(3);
            }
        });

        loginSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both 1 and 2 count as the login tab. The target is 1 only when the stored method
                // is one-key (1); every other value opens account login (2).
                if (mode == 2 || mode == 1) return;
                showMode(loginConfig == 1 ? 1 : 2);
            }
        });

        registerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both 0 and 4 count as the register tab. Stored method 0 reopens one-key register
                // (0), and any other value opens mode 4, which fetches a fresh generated account.
                if (mode == 4 || mode == 0) return;
                showMode(loginConfig == 0 ? 0 : 4);
            }
        });

        // Copies the stored logout preference into XYLoginCenter. When it is true, both
        // automatic-login branches below are skipped and the form is shown instead.
        XYLoginCenter.instance().isAllowLogin = PreferenceUtils.isUserLogout(this);
        // Opened by another login screen: the tab it asks for (1 phone, 2 account, 9/10 phone code),
        // filled as it asks, and no automatic login.
        int code = intent.getIntExtra("code", 0);
        // "isNeedBack" alone is enough to take this path, even with code 0. In that case
        // startLogin runs but the mode is not changed here.
        if (code != 0 || intent.hasExtra("isNeedBack")) {
            XYLoginCenter.instance().startLogin(this, this);
            if (code != 0) showMode(code == 2 ? 2 : 3);
            if (intent.getBooleanExtra("isset", false)) {
                accountEdit.setText(intent.getStringExtra("showAccout"));
                mobileEdit.setText(intent.getStringExtra("showPhone"));
            }
            return;
        }
        // Stored methods 0 and 1 never auto-login by password. mobileFlag marks the mobile method
        // (3), which only auto-logins through its token.
        boolean no_auto_login_flag = ((1 == loginConfig) || (0 == loginConfig))
                ? true : false;
        boolean mobileFlag = 3 == loginConfig
                ? true : false;
        // Example: stored method 3, not logged out, token present. The saved mobile number is
        // submitted with that token and the form stays hidden while the request runs.
        if ((!XYLoginCenter.instance().isAllowLogin) && mobileFlag && !TextUtils.isEmpty(PreferenceUtils.getMobileAutoToken(this))) {
            //手机号登录
            autoLoginInProgress = true;
            loadingProgress.setVisibility(View.VISIBLE);
            loginDialogLayout.setVisibility(View.GONE);
            // savedAccount.account holds the mobile number stored by the last mobile login. An
            // empty code plus a non-empty token makes loginByMobile call autoMobileLogin.
            loginByMobile(savedAccount.account, "", PreferenceUtils.getMobileAutoToken(this));
        } else if ((no_auto_login_flag) || mobileFlag || XYLoginCenter.instance().isAllowLogin || !autoLogin) {
            // With no saved account there is nothing to prefill, so XYLoginCenter.startLogin takes
            // over while only the progress view shows.
            if (TextUtils.isEmpty(savedAccount.account)) {
                // 显示进度条并开始登录
                loadingProgress.setVisibility(View.VISIBLE);
                loginDialogLayout.setVisibility(View.GONE);
                XYLoginCenter.instance().startLogin(this, this);
            } else {
                showMode(loginConfig);
            }
        } else {
            // Reached only when the stored method is not 0, 1 or 3, auto-login is on and the user
            // has not logged out. Example: method 2 with auto-login on logs in with the saved
            // account and password.
            autoLoginInProgress = true;
            loadingProgress.setVisibility(View.VISIBLE);
            loginDialogLayout.setVisibility(View.GONE);
            XYLoginCenter.instance().loginWithPassword(this, savedAccount.account, savedAccount.password, this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // When opened with "isNeedBack", back simply closes this screen instead of offering to
        // exit.
        if (getIntent().getBooleanExtra("isNeedBack", false)) {
            finish();
            return;
        }
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this).setMessage(getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_game_exit"))).setNegativeButton(ResourceIdResolver.getIdentifier(this, "string", "xyyou_update_cancel"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            }).setPositiveButton(ResourceIdResolver.getIdentifier(this, "string", "xyyou_update_ok"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming exit broadcasts the "activity_control" action with close_all=1
                    // for whatever receivers listen for it, then releases ToastUtils.
                    Intent intent = new Intent("activity_control");
                    intent.putExtra("close_all", 1);
                    sendBroadcast(intent);
                    ToastUtils.release();
                }
            }).create();
        }
        exitDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the XYLoginCenter flag when this screen goes away.
        XYLoginCenter.instance().isThemeLoginShown = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The success screen is resumed whether or not the permission was granted. If saving then
        // fails, the manual-screenshot fallback in CaptureCountdownHandler applies.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            showRegisterSuccess(pendingAccount, pendingListener);
        }
    }


    /**
     * Reconfigures the one shared form for the given mode: fields, hints, input types, icons and
     * visibility. It also installs fresh click listeners that capture config, so the action button
     * always runs the flow of the mode last shown.
     */
    protected void showMode(int config) {
        // Made visible first because the automatic-login paths hid the form before falling back
        // here.
        loginDialogLayout.setVisibility(View.VISIBLE);
        mode = config;
        String title = "", actionText = "";
        // Read once per call. The account-switch listener below captures this reference.
        ArrayList<XYAccount> accountList = XYLoginCenter.instance().accountList;
        switch (config) {
            case 0:
            case 4://注册
                // Example: stored method 2 with config 4 clears the fields and asks the server for
                // a generated account. Config 0, or stored method 0, prefills the saved account
                // instead.
                if ((3 == loginConfig || 2 == loginConfig || 1 == loginConfig) && 4 == config) {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                    fetchRegAccount();
                } else {
                    accountEdit.setText(savedAccount.account);
                    accountEdit.setSelection(savedAccount.account.length());
                    passwordEdit.setText(savedAccount.password);
                    passwordEdit.setSelection(savedAccount.password.length());
                }
                actionText = getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_one_key_register"));
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                accountEdit.setHint(ResourceIdResolver.getIdentifier(this, "string", "xyyou_hint_account_input"));
                passwordEdit.setInputType(129);
                passwordEdit.setHint(ResourceIdResolver.getIdentifier(this, "string", "xyyou_hint_password_input"));
                accountEditIcon.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_account"));
                accountSwitch.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_refresh"));
                passwordEditIcon.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_password"));
                passwordSwitch.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_password_invisible"));
                dialogTitle.setVisibility(View.GONE);
                accountEditIcon.setVisibility(View.VISIBLE);
                accountSwitch.setVisibility(View.VISIBLE);
                passwordSwitch.setVisibility(View.VISIBLE);
                passwordEditDivider.setVisibility(View.GONE);
                passwordGetButton.setVisibility(View.GONE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.VISIBLE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                // The refresh icon requests another generated account. It disables the switch, the
                // action button and the tab bar until fetchRegAccount re-enables them.
                accountSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        accountSwitch.setEnabled(false);
                        actionButton.setEnabled(false);
                        switchLayout.setEnabled(false);
                        loadingProgress.setVisibility(View.VISIBLE);
                        fetchRegAccount();
                    }
                });
                // Checks run in order: both fields non-empty, then the account is 6 to 20
                // characters and not all digits, then no special characters, then a 6 to 20
                // character password. Example: "13800138000" fails the second check and is told to
                // use phone login.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.closeSoftKeyboard(XYLoginDialogActivity.this);
                        String account = accountEdit.getText().toString();
                        String password = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(password.trim())) {
                            showToast("账号或密码不能为空");
                        } else if (!isValidAccount(account)) {
                            showToast("账号必须包含字母且长度在6-20之间\n若为手机号，请前往手机登录");
                        } else if (containsSpecialChar(account)) {
                            showToast("账号不能包含特殊字符");
                        } else if (!isValidPassword(password)) {
                            showToast("密码长度必须在6-20之间");
                        } else {
                            actionButton.setEnabled(false);
                            switchLayout.setEnabled(false);
                            loadingProgress.setVisibility(View.VISIBLE);
                            // Mode 4 creates the entered account. Mode 0 submits the pair through
                            // the one-key endpoint, and oneKeyLogin then shows the
                            // register-success screen because mode is 0.
                            if (4 == config) {
                                registerAccount(account, password);
                            } else {
                                oneKeyLogin(new XYAccount(account, password));
                            }
                        }
                    }
                });
                break;
            case 1://一键登陆
            case 2://账号登陆
                actionText = getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_login"));
                // One-key mode, or a just-changed password, always shows the saved pair. Otherwise
                // account login (with stored method 2) shows the saved account and its password
                // only if remembering is on, and any other stored method starts blank.
                if (1 == config || passwordChangedFlag) {
                    accountEdit.setText(savedAccount.account);
                    accountEdit.setSelection(savedAccount.account.length());
                    passwordEdit.setText(savedAccount.password);
                    passwordEdit.setSelection(savedAccount.password.length());
                } else {
                    if (2 == loginConfig) {
                        accountEdit.setText(savedAccount.account);
                        accountEdit.setSelection(savedAccount.account.length());
                        passwordEdit.setText(recodePassword ? savedAccount.password : "");
                        if (recodePassword) {
                            passwordEdit.setSelection(savedAccount.password.length());
                        }
                    } else {
                        accountEdit.setText("");
                        passwordEdit.setText("");
                    }
                }
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                accountEdit.setHint(ResourceIdResolver.getIdentifier(this, "string", "xyyou_hint_account_input_short"));
                passwordEdit.setInputType(129);
                passwordEdit.setHint(ResourceIdResolver.getIdentifier(this, "string", "xyyou_hint_password_input_short"));
                accountEditIcon.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_account"));
                accountSwitch.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_other_select"));
                passwordEditIcon.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_password"));
                passwordSwitch.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_password_invisible"));
                dialogTitle.setVisibility(View.GONE);
                accountEditIcon.setVisibility(View.VISIBLE);
                // The dropdown arrow appears only when XYLoginCenter holds at least one stored
                // account.
                if (accountList == null || accountList.isEmpty()) {
                    accountSwitch.setVisibility(View.GONE);
                } else {
                    accountSwitch.setVisibility(View.VISIBLE);
                }
                passwordSwitch.setVisibility(View.GONE);
                passwordEditDivider.setVisibility(View.GONE);
                passwordGetButton.setVisibility(View.GONE);
                loginConfigLayout.setVisibility(View.VISIBLE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                // Builds the popup on the first tap and then only shows it when not already open.
                // The switch is disabled while it is shown and re-enabled by the dismiss listener.
                accountSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (accountPopup == null && accountList != null) {
                            showAccountList(accountList);
                        }
                        if (accountPopup != null && !accountPopup.isShowing()) {
                            accountSwitch.setEnabled(false);
                            accountSwitch.setImageResource(ResourceIdResolver.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_other_select_up"));
                            accountPopup.show();
                        }
                    }
                });

                // Login checks are looser than registration: the account may be up to 20
                // characters, with no minimum and no letter rule, and the password length is not
                // checked.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.closeSoftKeyboard(XYLoginDialogActivity.this);
                        final String account = accountEdit.getText().toString();
                        String password = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(password.trim())) {
                            showToast("账号或密码不能为空");
                        } else if (!isAccountLengthValid(account)) {
                            showToast("账号长度不能超过20");
                        } else if (containsSpecialChar(account)) {
                            showToast("账号不能包含特殊字符");
                        } else {
                            actionButton.setEnabled(false);
                            switchLayout.setEnabled(false);
                            loadingProgress.setVisibility(View.VISIBLE);
                            // The one-key endpoint is used only in mode 1 when both fields still
                            // equal the saved pair. Any edit, or mode 2, goes through
                            // XYLoginCenter.loginWithPassword.
                            if (1 == config && account.equals(savedAccount.account) && password.equals(savedAccount.password)) {
                                oneKeyLogin(new XYAccount(account, password));
                            } else {
                                XYLoginCenter.instance().loginWithPassword(XYLoginDialogActivity.this, account, password, XYLoginDialogActivity.this);
                            }
                        }
                    }
                });
                break;
            case 3://手机登录
                title = getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_mobile_login_title"));
                actionText = getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_login"));
                // The saved account holds a mobile number only after a mobile login, so it is
                // prefilled just when the stored method is 3.
                if (3 == loginConfig) {
                    mobileEdit.setText(savedAccount.account);
                    mobileEdit.setSelection(savedAccount.account.length());
                } else {
                    mobileEdit.setText("");
                }
                passwordEdit.setText("");
                // 147 has the phone class in its low bits, so the keyboard offers digits for the
                // verification code.
                passwordEdit.setInputType(147);
                passwordEdit.setHint(ResourceIdResolver.getIdentifier(this, "string", "xyyou_hint_mobile_code_input"));
                passwordEditIcon.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_mobile_code"));
                dialogTitle.setVisibility(View.VISIBLE);
                passwordSwitch.setVisibility(View.GONE);
                passwordEditDivider.setVisibility(View.VISIBLE);
                passwordGetButton.setVisibility(View.VISIBLE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
                accountEditLayout.setVisibility(View.GONE);
                mobileEditLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.closeSoftKeyboard(XYLoginDialogActivity.this);
                        String mobile = mobileEdit.getText().toString();
                        String code = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(mobile.trim()) || TextUtils.isEmpty(code.trim())) {
                            showToast("手机号或验证码不能为空");
                        } else if (mobile.length() < 11) {
                            showToast("请输入正确的手机号");
                        } else {
                            actionButton.setEnabled(false);
                            switchLayout.setEnabled(false);
                            loadingProgress.setVisibility(View.VISIBLE);
                            // Passing a code and an empty token selects the mobileLogin endpoint
                            // for a real login rather than a code send.
                            loginByMobile(mobile, code, "");
                        }
                    }
                });
                break;
            case 5://忘记密码
                // Reuses the account field for the account name and the password field for the SMS
                // code. The tab bar is hidden and a back button returns to login.
                actionText = getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_verify"));
                accountEdit.setText("");
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                accountEdit.setHint(ResourceIdResolver.getIdentifier(this, "string", "xyyou_hint_account_input_short"));
                mobileEdit.setText("");
                passwordEdit.setText("");
                passwordEdit.setInputType(147);
                passwordEdit.setHint(ResourceIdResolver.getIdentifier(this, "string", "xyyou_hint_mobile_code_input"));
                accountEditIcon.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_account"));
                passwordEditIcon.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_mobile_code"));
                dialogTitle.setVisibility(View.GONE);
                accountSwitch.setVisibility(View.GONE);
                passwordSwitch.setVisibility(View.GONE);
                passwordEditDivider.setVisibility(View.VISIBLE);
                passwordGetButton.setVisibility(View.VISIBLE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.GONE);
                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns to the login tab, choosing 1 or 2 by the same rule as the login
                        // switch.
                        showMode(1 == loginConfig ? 1 : 2);
                    }
                });
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.closeSoftKeyboard(XYLoginDialogActivity.this);
                        String account = accountEdit.getText().toString();
                        String mobile = mobileEdit.getText().toString().trim();
                        String code = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(mobile)) {
                            showToast("账号或手机号不能为空");
                        } else if (TextUtils.isEmpty(code)) {
                            showToast("验证码不能为空");
                        } else if (mobile.length() < 11) {
                            showToast("请输入正确的手机号");
                        } else {
                            actionButton.setEnabled(false);
                            backButton.setEnabled(false);
                            loadingProgress.setVisibility(View.VISIBLE);
                            // A non-empty code makes sendMobileCode verify rather than send. On
                            // success it stores the pair and opens mode 6.
                            sendMobileCode(account, mobile, code);
                        }
                    }
                });
                break;
            case 6://修改密码
                // Both edit fields become masked new-password fields, and the back button returns
                // to the verification step (mode 5).
                title = getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_change_password"));
                actionText = getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_confirm"));
                accountEdit.setText("");
                accountEdit.setInputType(129);
                accountEdit.setHint(ResourceIdResolver.getIdentifier(this, "string", "xyyou_new_password_input"));
                passwordEdit.setText("");
                passwordEdit.setInputType(129);
                passwordEdit.setHint(ResourceIdResolver.getIdentifier(this, "string", "xyyou_new_password_input_again"));
                accountEditIcon.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_password"));
                passwordEditIcon.setImageResource(ResourceIdResolver.getIdentifier(this, "drawable", "xyyou_icon_password"));
                dialogTitle.setVisibility(View.VISIBLE);
                accountSwitch.setVisibility(View.GONE);
                passwordSwitch.setVisibility(View.GONE);
                passwordEditDivider.setVisibility(View.GONE);
                passwordGetButton.setVisibility(View.GONE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMode(5);
                    }
                });
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.closeSoftKeyboard(XYLoginDialogActivity.this);
                        String newPassword = accountEdit.getText().toString();
                        String passwordAgain = passwordEdit.getText().toString();
                        // Both entries must be present, must match exactly and must be 6 to 20
                        // characters before the change request is sent.
                        if (TextUtils.isEmpty(newPassword.trim()) || TextUtils.isEmpty(passwordAgain.trim())) {
                            showToast("请重复输入两次新密码");
                        } else if (!newPassword.equals(passwordAgain)) {
                            showToast("两次输入的新密码不一致");
                        } else if (!isValidPassword(newPassword)) {
                            showToast("密码长度必须在6-20之间");
                        } else {
                            backButton.setEnabled(false);
                            actionButton.setEnabled(false);
                            loadingProgress.setVisibility(View.VISIBLE);
                            // resetMobile and resetCode were set by the mode-5 verification, so
                            // this mode must only be entered after that success.
                            changePassword(resetMobile, resetCode, newPassword);
                        }
                    }
                });
                break;
            default:
                break;
        }
        // The mobile-login tab and its divider are shown again after every mode, including 5 and
        // 6, which hid the tab bar itself.
        mobileSwitch.setVisibility(View.VISIBLE);
        switchDividerOne.setVisibility(View.VISIBLE);
        // Mode 5 binds the get-code button to the mobile countdown and sendMobileCode. Every other
        // mode binds it to the account countdown and loginByMobile.
        if (5 == mode) {
            // The label is reset only when no countdown tick is queued, so returning mid-countdown
            // keeps the "remaining" text and the disabled state.
            if (!mobileCountdownHandler.hasMessages(0)) {
                passwordGetButton.setText(ResourceIdResolver.getIdentifier(this, "string", "xyyou_mobile_password_get"));
                passwordGetButton.setTextColor(getResources().getColor(ResourceIdResolver.getIdentifier(this, "color", "xyyou_text_orange")));
                passwordGetButton.setEnabled(true);
            }
            passwordGetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String account = accountEdit.getText().toString();
                    String mobile = mobileEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(mobile)) {
                        showToast("账号或手机号不能为空");
                    } else if (mobile.length() < 11) {
                        showToast("请输入正确的手机号");
                    } else {
                        passwordGetButton.setEnabled(false);
                        // An empty code makes sendMobileCode request an SMS instead of verifying
                        // one.
                        sendMobileCode(account, mobile, "");
                    }
                }
            });
        } else {
            if (!accountCountdownHandler.hasMessages(0)) {
                passwordGetButton.setText(ResourceIdResolver.getIdentifier(this, "string", "xyyou_mobile_password_get"));
                passwordGetButton.setTextColor(getResources().getColor(ResourceIdResolver.getIdentifier(this, "color", "xyyou_text_orange")));
                passwordGetButton.setEnabled(true);
            }
            passwordGetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mobile = mobileEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(mobile)) {
                        showToast("手机号不能为空");
                    } else if (mobile.length() < 11) {
                        showToast("请输入正确的手机号");
                    } else {
                        passwordGetButton.setEnabled(false);
                        // Empty code and token make loginByMobile's isSendCode true, so this
                        // request only sends an SMS.
                        loginByMobile(mobile, "", "");
                    }
                }
            });
        }
        // Modes other than 3 and 6 leave title empty, so the title view is blanked even where it
        // is hidden.
        dialogTitle.setText(title);
        actionButton.setText(actionText);
    }

    /**
     * Decides whether the register-success screen can be shown at once or must wait for a storage
     * permission answer. Before Android M no runtime permission exists, so it shows immediately.
     */
    private void checkStoragePermission(XYAccount account, View.OnClickListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                showRegisterSuccess(account, listener);
            } else {
                // If the system says a rationale should be shown, no request is made and the
                // screen is shown directly. Its screenshot save may then fail and fall back to
                // manual.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRegisterSuccess(account, listener);
                } else {
                    // Kept in fields because the answer arrives later, in
                    // onRequestPermissionsResult.
                    pendingAccount = account;
                    pendingListener = listener;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                }
            }
        } else {
            showRegisterSuccess(account, listener);
        }
    }

    private void showRegisterSuccess(XYAccount xyAccount, View.OnClickListener listener) {
        // Guards the permission callback, which may arrive when no account is pending.
        if (xyAccount == null) return;
        dialogTitle.setText(ResourceIdResolver.getIdentifier(this, "string", "xyyou_register_success"));
        registerAccountText.setText(xyAccount.account);
        registerPasswordText.setText(xyAccount.password);
        actionButton.setText(getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_game_start_count_down")));
        actionButton.setOnClickListener(listener);
        // Stays disabled until CaptureCountdownHandler finishes the save attempt and enables it.
        actionButton.setEnabled(false);
        dialogTitle.setVisibility(View.VISIBLE);
        loginConfigLayout.setVisibility(View.GONE);
        registerHintLayout.setVisibility(View.GONE);
        switchDivider.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);
        accountEditLayout.setVisibility(View.GONE);
        mobileEditLayout.setVisibility(View.GONE);
        passwordEditLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        registerSuccessLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        // The 200 ms delay lets the credential layout become visible before the screen is
        // captured.
        captureHandler.sendEmptyMessageDelayed(1, 200);
    }

    private void showToast(String text) {
        // Every message in this class uses the long duration.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates an account with the entered credentials. On success it stores the account, sets the
     * stored method to 2 and shows the register-success screen, whose button completes the login.
     */
    private void registerAccount(final String account, final String password) {
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
        // Timestamp in whole seconds. The same value goes to encryptParams and to the request, so
        // both ends share it.
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
        String postData = "";
        try {
            String uid = XYLoginCenter.instance().isLogined() ? XYLoginCenter.instance().getCurrentUser().id : "";
            String gameId = XYPayCenter.instance().gameId;
            String appId = AppMetaUtils.getAppKey(this);
            String aid = AppMetaUtils.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String oaid = StringUtils.oaid;
            String bd_vid = StringUtils.bdVid;
            String design_id = StringUtils.desginId;
            String model = Build.MODEL + " Android " + Build.VERSION.RELEASE;
            // Only the password is URL-encoded inside the parameter string. The account and the
            // other values are concatenated as they are.
            String params = "username=" + account + "&password=" + URLEncoder.encode(password, "UTF-8") +
                    "&bd_vid=" + bd_vid + "&design_id=" + design_id +
                    "&appid=" + appId + "&aid=" + aid + "&equip=" + imei + "&oaid=" + oaid
                    + "&gameid=" + gameId + "&uid=" + uid + "&version=" + "13.75"
                    + "&is_simulator=" + StringUtils.isSimulatorid
                    + "&xattach=" + StringUtils.xattach
                    + "&model=" + model + "&etype=" + "android";
            // The parameter string is encrypted first, and the result is then URL-encoded as a
            // whole before sending.
            postData = XYPayCenter.instance().encryptParams(params, currentTime);
            postData = URLEncoder.encode(postData, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RxLoader.asyncNetworkSubscribe(service.register(currentTime, postData, "android"), new Subscriber<XYCommonResp<TokenOrder>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("accountRegister error", e.getMessage());
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
                ToastUtils.showNetworkErrorToast(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<TokenOrder> response) {
                handleResponse(response);
            }

            public void handleResponse(XYCommonResp<TokenOrder> response) {
                if (response.isSuccess()) {
                    TokenOrder encrypted = response.result;
                    String data = null;
                    try {
                        // A failed decryption leaves data null, and Gson.fromJson returns null for
                        // a null string, which the check below handles.
                        data = AesCipher.decrypt(encrypted.orderNo, "YOUR_RESPONSE_KEY", encrypted.token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final XYUserInfo info = new Gson().fromJson(data, XYUserInfo.class);
                    if (info == null) {
                        // A reply that does not decrypt fails the request.
                        onError(new IllegalStateException("unreadable reply"));
                        return;
                    }
                    // Registration is stored as method 2, so the next launch treats this as an
                    // account login.
                    PreferenceUtils.setLoginConfig(XYLoginDialogActivity.this, 2);
                    final XYAccount xyAccount = new XYAccount(account, password);
                    // Saved both as the last account (the one onCreate prefills) and into the
                    // stored account list.
                    XYLoginCenter.instance().saveLastAccount(XYLoginDialogActivity.this, xyAccount);
                    XYLoginCenter.instance().saveAccount(XYLoginDialogActivity.this, xyAccount);
                    // The account has already been saved. Login completion, the RESULT_OK result
                    // and finish wait until the user presses the button or the countdown clicks
                    // it.
                    checkStoragePermission(xyAccount, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            captureHandler.removeMessages(0);
                            XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, info);
                            XYLoginCenter.instance().recordLogin(XYLoginDialogActivity.this, info);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    // On a server-side failure, the reply message is shown and the form is
                    // re-enabled for another try.
                    showToast(" 账号注册失败 " + response.msg);
                    actionButton.setEnabled(true);
                    switchLayout.setEnabled(true);
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Logs in through the one-key endpoint. It also serves one-key registration in mode 0, which
     * is why its success path checks the mode.
     */
    private void oneKeyLogin(final XYAccount account) {
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
        String postData = "";
        try {
            String uid = XYLoginCenter.instance().isLogined() ?
                    XYLoginCenter.instance().getCurrentUser().id : "";
            String gameId = XYPayCenter.instance().gameId;
            String appId = AppMetaUtils.getAppKey(this);
            String aid = AppMetaUtils.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String oaid = StringUtils.oaid;
            // Unlike registration, this request also carries the stored MAC address.
            String macaddr = PreferenceUtils.getMacAddr(this);
            String bd_vid = StringUtils.bdVid;
            String design_id = StringUtils.desginId;
            String model = Build.MODEL + " Android " + Build.VERSION.RELEASE;
            String params = "onekeyname=" + account.account + "&onekeypass=" + URLEncoder.encode(account.password, "UTF-8") +
                    "&bd_vid=" + bd_vid + "&design_id=" + design_id +
                    "&appid=" + appId + "&aid=" + aid + "&equip=" + imei
                    + "&oaid=" + oaid + "&gameid=" + gameId + "&is_simulator=" + StringUtils.isSimulatorid
                    + "&xattach=" + StringUtils.xattach
                    + "&uid=" + uid
                    + "&version=" + "13.75"
                    + "&macaddr=" + macaddr
                    + "&model=" + model + "&etype=" + "android";
            postData = XYPayCenter.instance().encryptParams(params, currentTime);
            postData = URLEncoder.encode(postData, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RxLoader.asyncNetworkSubscribe(service.oneKeyLogin(currentTime,
                postData, "android"), new Subscriber<XYCommonResp<TokenOrder>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("guestLogin error", e.getMessage());
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
                ToastUtils.showNetworkErrorToast(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<TokenOrder> response) {
                handleResponse(response);
            }


            public void handleResponse(XYCommonResp<TokenOrder> response) {
                if (response.isSuccess()) {
                    TokenOrder encrypted = response.result;
                    String data = null;
                    try {
                        data = AesCipher.decrypt(encrypted.orderNo, "YOUR_RESPONSE_KEY", encrypted.token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final XYUserInfo info = new Gson().fromJson(data, XYUserInfo.class);
                    if (info == null) {
                        // A reply that does not decrypt fails the request.
                        onError(new IllegalStateException("unreadable reply"));
                        return;
                    }
                    PreferenceUtils.setLoginConfig(XYLoginDialogActivity.this, 2);
                    XYLoginCenter.instance().saveLastAccount(XYLoginDialogActivity.this, account);
                    XYLoginCenter.instance().saveAccount(XYLoginDialogActivity.this, account);
                    // Modes 0 and 4 show the register-success screen with its screenshot
                    // countdown. Mode 1 completes the login and finishes at once.
                    if (mode == 0 || mode == 4) {
                        checkStoragePermission(account, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                captureHandler.removeMessages(0);
                                XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, info);
                                XYLoginCenter.instance().recordLogin(XYLoginDialogActivity.this, info);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, info);
                        XYLoginCenter.instance().recordLogin(XYLoginDialogActivity.this, info);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    showToast(" 账号登录失败 " + response.msg);
                    actionButton.setEnabled(true);
                    switchLayout.setEnabled(true);
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Three jobs by argument. Empty code and token sends an SMS code. A code with an empty token
     * logs in through mobileLogin. A non-empty token logs in through autoMobileLogin.
     */
    private void loginByMobile(final String mobile, final String code, final String token) {
        final boolean isSendCode = TextUtils.isEmpty(code) && TextUtils.isEmpty(token);
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
        String postData = "";
        try {
            String uid = "";
            // A manual request sends the current user's id, or "" when not logged in. A token
            // login sends the uid stored in preferences.
            if (TextUtils.isEmpty(token)) {
                uid = XYLoginCenter.instance().isLogined() ? XYLoginCenter.instance().getCurrentUser().id : "";
            } else {
                uid = PreferenceUtils.getUid(this);
            }
            String gameId = XYPayCenter.instance().gameId;
            String appId = AppMetaUtils.getAppKey(this);
            String aid = AppMetaUtils.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String oaid = StringUtils.oaid;
            String bd_vid = StringUtils.bdVid;
            String design_id = StringUtils.desginId;
            String model = Build.MODEL + " Android " + Build.VERSION.RELEASE;
            String params = "mobile=" + mobile + "&token=" + token + "&code=" + code +
                    "&bd_vid=" + bd_vid + "&design_id=" + design_id + "&appid=" + appId
                    + "&aid=" + aid + "&equip=" + imei + "&oaid=" + oaid + "&gameid=" + gameId + "&is_simulator=" + StringUtils.isSimulatorid
                    + "&xattach=" + StringUtils.xattach
                    + "&uid=" + uid
                    + "&version=" + "13.75"
                    + "&model=" + model + "&etype=" + "android";
            postData = XYPayCenter.instance().encryptParams(params, currentTime);
            postData = URLEncoder.encode(postData, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Observable<XYCommonResp<TokenOrder>> obs = TextUtils.isEmpty(token) ?
                service.mobileLogin(currentTime, postData, "android") :
                service.autoMobileLogin(currentTime, postData, "android");
        RxLoader.asyncNetworkSubscribe(obs, new Subscriber<XYCommonResp<TokenOrder>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("mobileLogin error", e.getMessage());
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
                // A failed code send re-enables the get-code button, which its click handler had
                // disabled.
                if (isSendCode) {
                    passwordGetButton.setEnabled(true);
                }
                // A failed automatic login reveals the form in the stored mode, because onCreate
                // hid it.
                if (autoLoginInProgress) {
                    autoLoginInProgress = false;
                    showMode(loginConfig);
                }
                ToastUtils.showNetworkErrorToast(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<TokenOrder> response) {
                handleResponse(response);
            }

            public void handleResponse(XYCommonResp<TokenOrder> response) {
                if (response.isSuccess()) {
                    if (isSendCode) {
                        // Starts the mode-3 countdown. The handler measures 60 seconds from this
                        // moment.
                        lastAccountCodeTime = System.currentTimeMillis();
                        accountCountdownHandler.sendEmptyMessage(0);
                        showToast("验证码发送成功");
                    } else {
                        TokenOrder encrypted = response.result;
                        String data = null;
                        try {
                            data = AesCipher.decrypt(encrypted.orderNo, "YOUR_RESPONSE_KEY", encrypted.token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final XYUserInfo info = new Gson().fromJson(data, XYUserInfo.class);
                        if (info == null) {
                            // A reply that does not decrypt fails the login.
                            onError(new IllegalStateException("unreadable reply"));
                            return;
                        }
                        // The reply's token is stored for future automatic logins and cleared from
                        // info before info is passed on.
                        String autoToken = info.token;
                        info.token = null;

                        PreferenceUtils.setMobileAutoToken(XYLoginDialogActivity.this, autoToken);
                        // Stored method 3 and an account of (mobile, "") are what onCreate later
                        // uses for the token login.
                        PreferenceUtils.setLoginConfig(XYLoginDialogActivity.this, 3);
                        final XYAccount xyAccount = new XYAccount(mobile, "");
                        XYLoginCenter.instance().saveLastAccount(XYLoginDialogActivity.this, xyAccount);
                        XYLoginCenter.instance().saveAccount(XYLoginDialogActivity.this, xyAccount);
                        XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, info);
                        XYLoginCenter.instance().recordLogin(XYLoginDialogActivity.this, info);
                        // Result 22001 when opened with "isFromForgetPW", RESULT_OK otherwise.
                        setResult(getIntent().getBooleanExtra("isFromForgetPW", false) ? 22001 : RESULT_OK);
                        finish();
                    }
                } else {
                    if (isSendCode) {
                        showToast(" 验证码发送失败 " + response.msg);
                        passwordGetButton.setEnabled(true);
                    } else {
                        showToast(" 手机登录失败 " + response.msg);
                    }
                    actionButton.setEnabled(true);
                    switchLayout.setEnabled(true);
                    loadingProgress.setVisibility(View.GONE);
                    // Same fallback as onError: a rejected automatic login shows the form in the
                    // stored mode.
                    if (autoLoginInProgress) {
                        autoLoginInProgress = false;
                        showMode(loginConfig);
                    }
                }
            }
        });
    }

    /**
     * Asks the server for a generated account and password to prefill the register form.
     */
    private void fetchRegAccount() {
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
        RxLoader.asyncNetworkSubscribe(service.getRegAccount(), new Subscriber<XYCommonResp<XYAccount>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("getRegAccount error", e.getMessage());
                accountSwitch.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
                ToastUtils.showNetworkErrorToast(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<XYAccount> response) {
                handleResponse(response);
            }


            public void handleResponse(XYCommonResp<XYAccount> response) {
                // Fields change only on success. Either way every control disabled by the refresh
                // click is re-enabled.
                if (response.isSuccess()) {
                    accountEdit.setText(response.result.account);
                    accountEdit.setSelection(response.result.account.length());
                    passwordEdit.setText(response.result.password);
                    passwordEdit.setSelection(response.result.password.length());
                }
                accountSwitch.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the modifyPass endpoint in two ways. An empty code asks for an SMS for the account and
     * mobile, and a code verifies them; a successful verification opens mode 6.
     */
    private void sendMobileCode(final String account, final String mobile, final String code) {
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
        String postData = "";
        try {
            String uid = XYLoginCenter.instance().isLogined() ? XYLoginCenter.instance().getCurrentUser().id : "";
            String gameId = XYPayCenter.instance().gameId;
            String params = "mobile=" + mobile + "&account=" + account + "&code=" + code
                    + "&appid=" + AppMetaUtils.getAppKey(this)
                    + "&aid=" + AppMetaUtils.getAid(this)
                    + "&equip=" + PreferenceUtils.getIMEI(this)
                    + "&oaid=" + StringUtils.oaid
                    + "&is_simulator=" + StringUtils.isSimulatorid
                    + "&xattach=" + StringUtils.xattach
                    + "&gameid=" + gameId
                    + "&uid=" + uid
                    + "&version=" + "13.75"
                    + "&etype=android";
            postData = XYPayCenter.instance().encryptParams(params, currentTime);
            postData = URLEncoder.encode(postData, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RxLoader.asyncNetworkSubscribe(service.modifyPass(currentTime, postData, "android"), new Subscriber<XYCommonResp<TokenOrder>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("mobilePass error", e.getMessage());
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
                if (TextUtils.isEmpty(code)) {
                    passwordGetButton.setEnabled(true);
                }
                ToastUtils.showNetworkErrorToast(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<TokenOrder> response) {
                handleResponse(response);
            }

            public void handleResponse(XYCommonResp<TokenOrder> response) {
                if (response.isSuccess()) {
                    // Starts the mode-5 countdown from this moment.
                    if (TextUtils.isEmpty(code)) {
                        lastMobileCodeTime = System.currentTimeMillis();
                        mobileCountdownHandler.sendEmptyMessage(0);
                        showToast("验证码发送成功");
                    } else {
                        resetMobile = account;
                        resetCode = mobile;
                        showMode(6);
                    }
                } else {
                    if (TextUtils.isEmpty(code)) {
                        showToast(" 验证码发送失败 " + response.msg);
                    } else {
                        showToast(" 验证失败 " + response.msg);
                    }
                }
                // These controls are re-enabled after every reply, success or not, so the form
                // never stays locked.
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
                if (TextUtils.isEmpty(code)) {
                    passwordGetButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Sends the new password with the verified account and mobile. On success it updates
     * savedAccount and returns to account login with the new pair filled in.
     */
    private void changePassword(final String account, final String mobile, final String password) {
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
        String postData = "";
        try {
            String uid = XYLoginCenter.instance().isLogined() ? XYLoginCenter.instance().getCurrentUser().id : "";
            String gameId = XYPayCenter.instance().gameId;
            String params = "mobile=" + mobile + "&account=" + account + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&appid=" + AppMetaUtils.getAppKey(this)
                    + "&aid=" + AppMetaUtils.getAid(this)
                    + "&equip=" + PreferenceUtils.getIMEI(this)
                    + "&oaid=" + StringUtils.oaid
                    + "&gameid=" + gameId
                    + "&uid=" + uid
                    + "&is_simulator=" + StringUtils.isSimulatorid
                    + "&xattach=" + StringUtils.xattach
                    + "&version=" + "13.75"
                    + "&etype=android";
            postData = XYPayCenter.instance().encryptParams(params, currentTime);
            postData = URLEncoder.encode(postData, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RxLoader.asyncNetworkSubscribe(service.modifyPassHandle(currentTime, postData, "android"), new Subscriber<XYCommonResp<TokenOrder>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("passwordChange error", e.getMessage());
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
                ToastUtils.showNetworkErrorToast(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<TokenOrder> response) {
                handleResponse(response);
            }

            public void handleResponse(XYCommonResp<TokenOrder> response) {
                if (response.isSuccess()) {
                    showToast("修改成功");
                    // Setting the flag before showMode(2) makes that mode fill the fields from
                    // savedAccount.
                    passwordChangedFlag = true;
                    savedAccount.account = account;
                    savedAccount.password = password;
                    showMode(2);
                } else {
                    showToast(" 修改失败 " + response.msg);
                }
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Example: "player1" passes (7 characters, not all digits). "123456" fails as digits only, and
     * "ab1" fails on length.
     */
    private boolean isValidAccount(String account) {
        return !TextUtils.isDigitsOnly(account) && isValidPassword(account);
    }

    private boolean isValidPassword(String password) {
        // Bounds are inclusive: 6 and 20 characters pass, while 5 and 21 fail.
        return password.length() >= 6 && password.length() <= 20;
    }

    private boolean isAccountLengthValid(String account) {
        // No lower bound, but empty input is rejected earlier by the callers.
        return account.length() <= 20;
    }

    private boolean containsSpecialChar(String username) {
        // A character class of ASCII and full-width punctuation. find() returns true on the first
        // match anywhere, so "user.name" is rejected, while "user_01" and "user-01" pass because
        // '_' and '-' are not in the class.
        String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        return Pattern.compile(regex).matcher(username).find();
    }

    /**
     * Ticks the 60-second resend countdown on the get-code button. isReset selects between the
     * mode-5 timer and the mode-3 timer.
     */
    private static class ResendCountdownHandler extends Handler {
        private WeakReference<XYLoginDialogActivity> activityRef;
        private boolean isReset;

        private ResendCountdownHandler(XYLoginDialogActivity activity, boolean isResetCountdown) {
            activityRef = new WeakReference<>(activity);
            isReset = isResetCountdown;
        }

        /**
         * Starting value only. Each tick recomputes it from the stored send time.
         */
        private int countdown = 60;

        @Override
        public void handleMessage(Message msg) {
            XYLoginDialogActivity activity = activityRef.get();
            if (activity == null) return;

            // The label is drawn only while the matching mode is on screen. Otherwise the tick is
            // simply posted again, so the countdown shows again when the user returns.
            boolean visibility = (isReset ? (activity.mode == 5) : (activity.mode == 3));
            // Example: a tick 15,400 ms after the send gives 15400 / 1000 = 15, so countdown is 45
            // and the label reads "剩余 45s".
            countdown = (int) (60 - (System.currentTimeMillis() - (isReset ?
                    activity.lastMobileCodeTime : activity.lastAccountCodeTime)) / 1000);
            if (visibility) {
                // Once time runs out in the visible mode, the button is restored and enabled and
                // no further tick is posted.
                if (countdown <= 0) {
                    activity.passwordGetButton.setText(ResourceIdResolver.getIdentifier(activity, "string", "xyyou_mobile_password_get"));
                    activity.passwordGetButton.setTextColor(activity.getResources().getColor(ResourceIdResolver.getIdentifier(activity, "color", "xyyou_text_orange")));
                    activity.passwordGetButton.setEnabled(true);
                    countdown = 60;
                    return;
                }
                activity.passwordGetButton.setText(String.format(Locale.getDefault(), "剩余 %ds", countdown));
                activity.passwordGetButton.setTextColor(activity.getResources().getColor(ResourceIdResolver.getIdentifier(activity, "color", "xyyou_text_gray")));
            }
            // Reached on every tick except the visible-and-expired case above, so the one-second
            // loop keeps going.
            sendEmptyMessageDelayed(0, 1000);
        }
    }
}
