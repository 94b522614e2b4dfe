/*
 * Shows a blocking prompt that either asks for real-name verification or tells the player a
 * play-time or payment limit has been reached, chosen from integers passed in the launching
 * Intent. onCreate looks up the views and styles them, reads the extras, and then calls
 * showPrompt. showPrompt picks the message texts and the button label from userType and the
 * specLimit/accumLimit pair, and then wires the close icon and the action button through
 * setClickListeners. Those listeners finish this screen, start real-name verification, complete a
 * pending login, or open a confirm dialog to switch account or quit the game. All coordination
 * with the rest of the SDK goes through static fields on StringUtils, XYSdkPresenter and
 * XYLoginCenter, and through "activity_control" broadcasts.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.ClickSpanHelper;

public class XYAntiAddictionActivity extends BaseControlActivity {

    //标题
    private TextView titleView;
    /**
     * Made visible in onCreate before showPrompt runs, so the user-type 8 branch can hide it
     * again; moving the setVisibility call after showPrompt would undo that.
     */
    private ImageView closeImage;
    private TextView realNameView;
    private TextView explainView;
    private Button actionButton;

    private LinearLayout dialogBgLayout;
    private LinearLayout realNameLayout;
    /**
     * Taken from the "usertype" extra and read again by both click listeners. 999 just closes the
     * screen, 1 and 3 to 8 have their own texts and actions, and any other value (including the
     * default 0) keeps the layout's own texts and gives both buttons no effect.
     */
    private int userType;
    private int loginType;
    /**
     * Read only in the close-icon handler for user type 1, where the value 2 turns the close into
     * a switch-account prompt instead of completing the login.
     */
    private int unsmzLimitLogin;
    /**
     * The "spec_limit" extra. For user types 3–5 only the value 1 is tested. For user type 6 it
     * must equal accumLimit (1 to 5) to choose one of the paired limit messages.
     */
    private int specLimit;
    /**
     * The "accum_limit" extra. For user types 3–5 it is checked only when specLimit is not 1, so a
     * specLimit of 1 always wins.
     */
    private int accumLimit;


    private LinearLayout realNameTitleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are resolved by resource name at run time, so renaming any
        // of these resources means updating the matching string here.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "dialog_antiaddiction"));
        titleView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        closeImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close"));
        closeImage.setVisibility(View.VISIBLE);
        realNameView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_realname"));
        explainView = findViewById(ResourceIdResolver
                .getIdentifier(this, "id", "xyyou_tv_explain"));
        actionButton = findViewById(ResourceIdResolver
                .getIdentifier(this, "id", "xyyou_bt_realname"));

        realNameTitleLayout = findViewById(ResourceIdResolver
                .getIdentifier(this, "id", "xyyou_ll_tile_realname"));

        dialogBgLayout = findViewById(ResourceIdResolver
                .getIdentifier(this, "id", "xyyou_lly_realname_bg_shape"));

        realNameLayout = findViewById(ResourceIdResolver
                .getIdentifier(this, "id", "xyyou_lly_realname"));

        realNameTitleLayout.setVisibility(View.VISIBLE);
        ViewStyles.setSizedBackground(this, dialogBgLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");

        closeImage.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_new_cloes.png"));

        // The body panel is sized to the full UI height minus the title bar height. For example, a
        // UIHeight of 400 and a titleHeight of 60 give a 340-high panel under the title.
        realNameLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, realNameLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight
                , XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        ViewStyles.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);

        // The image asset is decoded only to test whether it exists. If it is missing, the button
        // falls back to a rounded shape filled with the theme's main color at the same size.
        if (AssetImageLoader.loadBitmapFromAssets(this, "xyyou2_clickbutton.png") != null) {
            ViewStyles.setSizedBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                    "xyyou2_clickbutton.png");
        }else {
            actionButton.setBackground(ViewStyles.createSizedCornerDrawable(this,
                    actionButton,XYTheme.buttonWidth, XYTheme.buttonHeight,
                    XYTheme.mainColor, XYTheme.buttonRadius));
        }

        ViewStyles.setTextStyle(realNameView, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyles.setTextStyle(explainView, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyles.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);

        // Missing extras read as 0, which matches no case in showPrompt, so a launch without
        // "usertype" keeps the layout's default texts.
        Intent intent = getIntent();
        userType = intent.getIntExtra("usertype", 0);
        loginType = intent.getIntExtra("logintype", 0);
        specLimit = intent.getIntExtra("spec_limit", 0);
        accumLimit = intent.getIntExtra("accum_limit", 0);
        unsmzLimitLogin = intent.getIntExtra("unsmz_limit_login", 0);

        // Recomputed on every creation, so the flag reflects only the most recent prompt: true for
        // user type 7 and false for everything else.
        if (userType == 7) {
            StringUtils.ispayAntiAddiction = true;
        } else {
            StringUtils.ispayAntiAddiction = false;
        }
        // Must run after all views are looked up, because it writes into them and attaches the
        // click listeners.
        showPrompt();
        // Registered globally after showPrompt so other code can reach this screen, until
        // onDestroy clears it or another opening replaces it.
        StringUtils.addictionLoginActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when the global still points at this instance, so a newer prompt that
        // replaced the reference is not wiped when an older one is destroyed.
        if (StringUtils.addictionLoginActivity == this) {
            StringUtils.addictionLoginActivity = null;
        }
    }

    public void showPrompt() {
        titleView.setText("温馨提示");
        Log.e("======1", "" + userType);
        // User type 999 finishes at once without setting any text, but execution still falls
        // through to setClickListeners below.
        if (userType != 999) {
            switch (userType) {
                // Unverified-user prompt: links inside the notice text open the agreement/privacy
                // screen with code "2", and the "立即实名" button starts verification.
                case 1: {
                    final String realname = getString(ResourceIdResolver
                            .getIdentifier(this, "string", "xyyou_realname"));
                    // The first range runs from offset 2 to 30 characters before the end. The
                    // second range is fixed at 29–45 whatever the text length, so editing the
                    // xyyou_realname string shifts only the first range.
                    ClickSpanHelper.setLinkSpan(this, realNameView, realname, true,
                            XYTheme.highlightColor, 2, realname.length() - 30, 0,
                            true, 29, 45, new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity.this,
                                            XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
                                }
                            });

                    final String realnameprompt = getString(ResourceIdResolver
                            .getIdentifier(this, "string", "xyyou_realname_prompt"));
                    // The link covers the last four characters of the prompt. For example, a
                    // 40-character string gives the range 36–40, which opens the customer-service
                    // screen.
                    ClickSpanHelper.setLinkSpan(this, explainView, realnameprompt, true,
                            XYTheme.highlightColor, realnameprompt.length() - 4, realnameprompt.length(), 0,
                            false, 0, 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                                }
                            });

                    actionButton.setText("立即实名");
                    // Every branch that shows a prompt sets this flag. The close handlers for user
                    // types 1, 6 and 7, onLoginComplete and the switch-account dialog clear it
                    // again.
                    StringUtils.isOpenisclick = true;
                    break;
                }

                // User types 3, 4 and 5 share one message set. Both of their buttons lead to the
                // switch-account confirmation rather than closing the screen.
                case 3:
                case 4:
                case 5:
                    // The range runs from 2 to length−27, and a second range from length−25 to the
                    // end. The two ranges are measured from the end, so they track the string as
                    // long as its tail keeps the same length.
                    if (specLimit == 1) {
                        final String realname = getString(ResourceIdResolver
                                .getIdentifier(this, "string", "xyyou_realnameone"));
                        ClickSpanHelper.setLinkSpan(this, realNameView, realname, true, XYTheme.highlightColor,
                                2, realname.length() - 27, 0, true, realname.length() - 25, realname.length(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View widget) {
                                        startActivity(new Intent(XYAntiAddictionActivity.this,
                                                XYUserAgreementPrivacyActivity.class)
                                                .putExtra("code", "2"));
                                    }
                                });

                        final String realnameprompt = getString(ResourceIdResolver
                                .getIdentifier(this, "string", "xyyou_realname_promptone"));
                        ClickSpanHelper.setLinkSpan(this, explainView, realnameprompt, true,
                                XYTheme.highlightColor, realnameprompt.length() - 4, realnameprompt.length(), 0,
                                false, 0, 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View widget) {
                                        startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                                    }
                                });

                        actionButton.setText("退出登录");

                    } else if (accumLimit == 1) {
                        // Reached only when specLimit is not 1. The tail offsets here are 20 and
                        // 19, so the second range begins right where the first one ends.
                        final String realname = getString(ResourceIdResolver
                                .getIdentifier(this, "string", "xyyou_realnamefour"));
                        ClickSpanHelper.setLinkSpan(this, realNameView, realname, true,
                                XYTheme.highlightColor, 2, realname.length() - 20,
                                0, true, realname.length() - 19, realname.length(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View widget) {
                                        startActivity(new Intent(XYAntiAddictionActivity.this,
                                                XYUserAgreementPrivacyActivity.class)
                                                .putExtra("code", "2"));
                                    }
                                });

                        final String realnameprompt = getString(ResourceIdResolver
                                .getIdentifier(this, "string", "xyyou_realname_promptfour"));
                        ClickSpanHelper.setLinkSpan(this, explainView, realnameprompt, true,
                                XYTheme.highlightColor, realnameprompt.length() - 4,
                                realnameprompt.length(), 0, false, 0, 0,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View widget) {
                                        startActivity(new Intent(XYAntiAddictionActivity
                                                .this, XYServiceActivity.class));
                                    }
                                });

                        actionButton.setText("退出登录");

                    }
                    // Set even when neither limit equals 1. In that case no text or button label
                    // is changed, and the layout defaults stay on screen.
                    StringUtils.isOpenisclick = true;
                    break;

                // Limit or payment-cap prompt. Its sub-message is chosen only when specLimit and
                // accumLimit are equal and between 1 and 5; any other pairing leaves the default
                // texts.
                case 6:
                    // The label and flag are set before the nested checks, so every sub-branch of
                    // user type 6, including one that matches no pair, shows "知道了".
                    actionButton.setText("知道了");
                    StringUtils.isOpenisclick = true;
                    // Checked in order 1, 2, 3, 4, 5 through nested else blocks. Each level reads
                    // a different pair of string resources, and only the first matching equal pair
                    // is used.
                    if (specLimit == 1 && accumLimit == 1) {
                        final String realname = getString(ResourceIdResolver
                                .getIdentifier(this, "string", "xyyou_realnameeight"));
                        ClickSpanHelper.setLinkSpan(this, realNameView, realname, true,
                                XYTheme.highlightColor, 2, realname.length() - 10,
                                0, true, realname.length() - 9, realname.length(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View widget) {
                                        startActivity(new Intent(XYAntiAddictionActivity
                                                .this, XYUserAgreementPrivacyActivity.class)
                                                .putExtra("code", "2"));
                                    }
                                });

                        final String realnameprompt = getString(ResourceIdResolver
                                .getIdentifier(this, "string", "xyyou_realname_prompteight"));
                        ClickSpanHelper.setLinkSpan(this, explainView, realnameprompt, true,
                                XYTheme.highlightColor, realnameprompt.length() - 4,
                                realnameprompt.length(), 0, false, 0, 0,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View widget) {
                                        startActivity(new Intent(XYAntiAddictionActivity
                                                .this, XYServiceActivity.class));
                                    }
                                });
                    } else {
                        // For this pair both ranges start 15 characters from the end (length−15),
                        // so the first range ends exactly where the second begins.
                        if (specLimit == 2 && accumLimit == 2) {
                            final String realname = getString(ResourceIdResolver
                                    .getIdentifier(this, "string", "xyyou_realnamefifteen"));
                            ClickSpanHelper.setLinkSpan(this, realNameView, realname, true,
                                    XYTheme.highlightColor, 2, realname.length() - 15,
                                    0, true, realname.length() - 15, realname.length(),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View widget) {
                                            startActivity(new Intent(XYAntiAddictionActivity
                                                    .this, XYUserAgreementPrivacyActivity.class)
                                                    .putExtra("code", "2"));
                                        }
                                    });

                            final String realnameprompt = getString(ResourceIdResolver
                                    .getIdentifier(this, "string", "xyyou_realname_promptfifteen"));
                            ClickSpanHelper.setLinkSpan(this, explainView, realnameprompt, true,
                                    XYTheme.highlightColor, realnameprompt.length() - 4,
                                    realnameprompt.length(), 0, false, 0, 0,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View widget) {
                                            startActivity(new Intent(XYAntiAddictionActivity
                                                    .this, XYServiceActivity.class));
                                        }
                                    });
                        } else {
                            // Same layout as the previous level, with a 17-character tail for both
                            // ranges and the "seventeen" resource pair.
                            if (specLimit == 3 && accumLimit == 3) {
                                final String realname = getString(ResourceIdResolver
                                        .getIdentifier(this, "string", "xyyou_realnameseventeen"));
                                ClickSpanHelper.setLinkSpan(this, realNameView, realname, true,
                                        XYTheme.highlightColor, 2, realname.length() - 17,
                                        0, true, realname.length() - 17, realname.length(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View widget) {
                                                startActivity(new Intent(XYAntiAddictionActivity
                                                        .this, XYUserAgreementPrivacyActivity.class)
                                                        .putExtra("code", "2"));
                                            }
                                        });

                                final String realnameprompt = getString(ResourceIdResolver
                                        .getIdentifier(this, "string", "xyyou_realname_promptseventeen"));
                                ClickSpanHelper.setLinkSpan(this, explainView, realnameprompt, true,
                                        XYTheme.highlightColor, realnameprompt.length() - 4,
                                        realnameprompt.length(), 0, false, 0, 0,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View widget) {
                                                startActivity(new Intent(XYAntiAddictionActivity
                                                        .this, XYServiceActivity.class));
                                            }
                                        });
                            } else {
                                // The two payment-cap levels (4 and 5) build the explain text from
                                // two resources with an amount inserted between them.
                                if (specLimit == 4 && accumLimit == 4) {
                                    final String realname = getString(ResourceIdResolver
                                            .getIdentifier(this, "string", "xyyou_realnamepayfifteen"));
                                    ClickSpanHelper.setLinkSpan(this, realNameView, realname, true,
                                            XYTheme.highlightColor, 2, realname.length() - 16,
                                            0, true, realname.length() - 16, realname.length(),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View widget) {
                                                    startActivity(new Intent(XYAntiAddictionActivity
                                                            .this, XYUserAgreementPrivacyActivity.class)
                                                            .putExtra("code", "2"));
                                                }
                                            });

                                    final String realnameprompt = getString(ResourceIdResolver
                                            .getIdentifier(this, "string", "xyyou_realname_promptpayfifteen"));

                                    final String realnameprompt1 = getString(ResourceIdResolver
                                            .getIdentifier(this, "string", "xyyou_realname_promptpayfifteenone"));

                                    // StringUtils.remainingamount is concatenated as text between
                                    // the two resources, and the link range is taken from the
                                    // combined length. For example, 20 + "50" + 10 characters
                                    // gives a 32-character prompt linked at 28–32, so the link
                                    // stays on the closing four characters whatever the amount's
                                    // width.
                                    String prompt = realnameprompt + StringUtils.remainingamount + realnameprompt1;

                                    ClickSpanHelper.setLinkSpan(this, explainView, prompt, true,
                                            XYTheme.highlightColor, prompt.length() - 4,
                                            prompt.length(), 0, false, 0, 0,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View widget) {
                                                    startActivity(new Intent(XYAntiAddictionActivity
                                                            .this, XYServiceActivity.class));
                                                }
                                            });
                                } else {
                                    // The last pairing. Equal limits above 5, or any unequal pair,
                                    // skip every branch and leave the layout's defaults.
                                    if (specLimit == 5 && accumLimit == 5) {
                                        final String realname = getString(ResourceIdResolver
                                                .getIdentifier(this, "string", "xyyou_realnamepayseventeen"));
                                        ClickSpanHelper.setLinkSpan(this, realNameView, realname, true,
                                                XYTheme.highlightColor, 2, realname.length() - 17,
                                                0, true, realname.length() - 17, realname.length(),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View widget) {
                                                        startActivity(new Intent(XYAntiAddictionActivity
                                                                .this, XYUserAgreementPrivacyActivity.class)
                                                                .putExtra("code", "2"));
                                                    }
                                                });

                                        final String realnameprompt = getString(ResourceIdResolver
                                                .getIdentifier(this, "string", "xyyou_realname_promptpayseventeen"));

                                        final String realnameprompt1 = getString(ResourceIdResolver
                                                .getIdentifier(this, "string", "xyyou_realname_promptpayseventeenone"));

                                        String prompt = realnameprompt + StringUtils.remainingamount + realnameprompt1;

                                        ClickSpanHelper.setLinkSpan(this, explainView, prompt, true,
                                                XYTheme.highlightColor, prompt.length() - 4,
                                                prompt.length(), 0, false, 0, 0,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View widget) {
                                                        startActivity(new Intent(XYAntiAddictionActivity.
                                                                this, XYServiceActivity.class));
                                                    }
                                                });
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Verification needed before paying. It uses the "three" resources and sets the
                // same "立即实名" action as user type 1, and its close handler also handles the
                // pending payment.
                case 7: {
                    final String realname = getString(ResourceIdResolver
                            .getIdentifier(this, "string", "xyyou_realnamethree"));
                    ClickSpanHelper.setLinkSpan(this, realNameView, realname, true,
                            XYTheme.highlightColor, 2, realname.length() - 12,
                            0, true, realname.length() - 11, realname.length(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity
                                            .this, XYUserAgreementPrivacyActivity.class)
                                            .putExtra("code", "2"));
                                }
                            });

                    final String realnameprompt = getString(ResourceIdResolver
                            .getIdentifier(this, "string", "xyyou_realname_promptthree"));
                    // As in the other branches, only the trailing four characters become the
                    // customer-service link.
                    ClickSpanHelper.setLinkSpan(this, explainView, realnameprompt, true,
                            XYTheme.highlightColor, realnameprompt.length() - 4, realnameprompt.length(),
                            0, false, 0, 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity
                                            .this, XYServiceActivity.class));
                                }
                            });

                    actionButton.setText("立即实名");
                    StringUtils.isOpenisclick = true;
                    break;
                }

                // Outside allowed play hours. The close icon is hidden, so the only way out is the
                // quit-game button, since back is also swallowed in onKeyDown.
                case 8:
                    closeImage.setVisibility(View.GONE);
                    // In this fixed text, offsets 24–28 are the last four characters, "咨询客服", so
                    // the customer-service link matches the length−4 rule used in the other
                    // branches.
                    ClickSpanHelper.setLinkSpan(this, explainView, "今日游戏时间结束，欢迎您于规定时段内登录" +
                                    "游戏~ 咨询客服", true,
                            XYTheme.highlightColor, 24, 28, 0, false, 0, 0,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity.this,
                                            XYServiceActivity.class));
                                }
                            });

                    // Offsets 2–37 span the quoted notice title from 《 through 》, and 38–72 span
                    // the following sentence about allowed hours, stopping before the final full
                    // stop.
                    ClickSpanHelper.setLinkSpan(this, realNameView, "根据《国家新闻出版署关于进一步" +
                                    "严格管理切实防止未成年人沉迷网络游戏的通知》，未成年玩家可在周五、周六、周日和法定" +
                                    "节假日每日20时至21时登录游戏。", true,
                            XYTheme.highlightColor, 2, 37, 0, true, 38, 72, new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity.
                                            this, XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
                                }
                            });

                    actionButton.setText("退出游戏");
                    break;
            }
        } else {
            finish();
        }

        // Runs on every path, including right after finish() for user type 999, so both listeners
        // exist even on a screen that is closing.
        setClickListeners();
    }

    /**
     * Both handlers switch on the same userType that showPrompt used, so the action for a given
     * type must stay consistent with the prompt text and label shown for it.
     */
    private void setClickListeners() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 999 is handled here too, because listeners are attached even on the path that
                // already called finish().
                if (userType != 999) {
                    switch (userType) {
                        case 1:
                            // For unverified users, an unsmzLimitLogin of 2 makes closing ask to
                            // switch accounts instead of letting the login continue.
                            if (unsmzLimitLogin == 2) {
                                showSwitchAccountDialog();
                            } else {
                                finish();
                                // The login is completed only when no login has been recorded yet.
                                // onLoginComplete then sets isLogined, so a second close cannot
                                // run it twice.
                                if (!StringUtils.isLogined) {
                                    //完成登录逻辑
                                    StringUtils.isOpenisclick = false;
                                    onLoginComplete();

                                }
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                            showSwitchAccountDialog();
                            break;
                        // Both the flag reset and finish depend on a pay screen being registered.
                        // If StringUtils.payActivity is null, the click only clears the flag and
                        // this screen stays open.
                        case 6:
                            if (StringUtils.isOpenisclick) {
                                StringUtils.isOpenisclick = false;
                            }
                            if (StringUtils.payActivity != null) {
                                StringUtils.payActivity.finish();
                                finish();
                                StringUtils.isPayAction = false;
                            }
                            break;
                        // The pre-payment prompt is finished first, and isPayAction is reset
                        // whether or not the user is logged in.
                        case 7:
                            if (StringUtils.isLogined) {
                                StringUtils.isOpenisclick = false;
                            }
                            finish();

                            StringUtils.isPayAction = false;

                            // Read as: settings exist and either pay_smz is "3" while
                            // realnamerules is 2, or pay_smz is "2". Those cases end the pay
                            // screen; every other case reopens the payment dialog frame.
                            if (XYSdkPresenter.settings != null && (TextUtils.equals(XYSdkPresenter.settings
                                    .pay_smz, "3") && StringUtils.realnamerules == 2) || (XYSdkPresenter.
                                    settings != null && TextUtils.equals(XYSdkPresenter.settings
                                    .pay_smz, "2"))) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.showDialogFrame();
                            }
                            break;
                        // Deliberately empty, since the close icon is hidden for user type 8 and
                        // cannot be tapped.
                        case 8:
                            break;
                    }
                } else {
                    finish();
                }
            }
        });

        // The main button acts by user type: start verification (1, 7), confirm an account switch
        // (3–5), end the payment flow (6), or confirm quitting (8).
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType != 999) {
                    switch (userType) {
                        case 1:
                        case 7:
                            // Verification is requested with this activity as context before
                            // finish() is called, so the call happens while the activity is still
                            // alive.
                            XYLoginCenter.instance().getRealName(XYAntiAddictionActivity.this);
                            finish();
                            break;
                        case 3:
                        case 4:
                        case 5:
                            showSwitchAccountDialog();
                            break;
                        // Same as the close icon for user type 6: this screen closes only when a
                        // pay screen is registered, and that pay screen is finished together with
                        // it.
                        case 6:
                            if (StringUtils.isOpenisclick) {
                                StringUtils.isOpenisclick = false;
                            }
                            if (StringUtils.payActivity != null) {
                                StringUtils.payActivity.finish();
                                finish();
                                StringUtils.isPayAction = false;
                            }
                            break;
                        case 8:
                            showQuitGameDialog();
                            break;
                    }
                } else {
                    finish();
                }
            }
        });
    }

    //切换账号,退出账号，显示对话框
    public void showSwitchAccountDialog() {
        // The dialog is shown before setContentView, because AlertDialog installs its default
        // content the first time it is shown. Setting the custom layout earlier would be replaced.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_select"));
        final TextView contentView = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        TextView okButton = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView cancelButton = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        // The labels run opposite to the field names: the view held in okButton reads "取消" and
        // only dismisses, and the view held in cancelButton reads "确定" and performs the switch.
        okButton.setText("取消");
        cancelButton.setText("确定");

        ViewStyles.setTextStyle(cancelButton, XYTheme.buttonSize,
                XYTheme.buttonColor);

        // The confirm view gets a filled rounded background in the main color. The dismiss view is
        // drawn by createCornerDrawable with the main color and the same radius, and its text uses
        // the main color.
        cancelButton.setBackground(ViewStyles.createSizedCornerDrawable(this, cancelButton, 0, 0
                , XYTheme.mainColor, XYTheme.UIRadius));

        okButton.setBackground(ViewStyles.createCornerDrawable(this, 1, XYTheme.mainColor, ""
                , XYTheme.UIRadius));
        ViewStyles.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.mainColor);

        contentView.setText("确定切换其他账号？");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the pay screen is closed and the user logged out before the
                // broadcast tells the other SDK screens to close, and this screen finishes last.
                StringUtils.loginType = 1;
                dialog.dismiss();
                if (StringUtils.payActivity != null) {
                    StringUtils.payActivity.finish();
                }
                XYLoginCenter.instance().logout(XYAntiAddictionActivity.this);
                Intent intent = new Intent("activity_control");
                // Close code 6 is specific to switching accounts. The quit dialog sends 1, and
                // onLoginComplete sends 2.
                intent.putExtra("close_all", 6);
                sendBroadcast(intent);
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Runs as soon as the dialog opens, not when it is confirmed, so cancelling still leaves
        // the flag cleared for a logged-in user.
        if (StringUtils.isLogined) {
            StringUtils.isOpenisclick = false;
        }
    }

    //退出游戏
    public void showQuitGameDialog() {
        // Built the same way as the switch-account dialog, with the same swapped labels: the view
        // held in cancelButton confirms and the one held in okButton dismisses.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_select"));
        final TextView contentView = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        TextView okButton = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView cancelButton = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        okButton.setText("取消");
        cancelButton.setText("确定");

        ViewStyles.setTextStyle(cancelButton, XYTheme.buttonSize,
                XYTheme.buttonColor);

        cancelButton.setBackground(ViewStyles.createSizedCornerDrawable(this, cancelButton, 0, 0
                , XYTheme.mainColor, XYTheme.UIRadius));

        okButton.setBackground(ViewStyles.createCornerDrawable(this, 1, XYTheme.mainColor, ""
                , XYTheme.UIRadius));
        ViewStyles.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.mainColor);

        contentView.setText("确定退出游戏？");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game's own activity is finished before logout and before close code 1 is
                // broadcast, so confirming ends the game session, not only the SDK screens.
                dialog.dismiss();
                if (StringUtils.gameActivity != null) {
                    StringUtils.gameActivity.finish();
                }
                XYLoginCenter.instance().logout(XYAntiAddictionActivity.this);
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 1);
                sendBroadcast(intent);
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so the prompt can be left only through its own buttons. Other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 完成登录
     */
    private void onLoginComplete() {
        // The display name prefers uname and falls back to account when uname is null or empty.
        // XYSdkPresenter.userInfo itself must already be set.
        String username = "";
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
            username = XYSdkPresenter.userInfo.uname;
        } else {
            username = XYSdkPresenter.userInfo.account;
        }
        // The toast is shown on the game's activity rather than this one, since this screen has
        // just been finished. Any exception is logged so the rest of the login steps still run.
        try {
            ToastUtils.showLoginToast(StringUtils.gameActivity, username + "，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }

        XYLoginCenter.instance().getPayUser(this, XYSdkPresenter.userInfo.id,
                XYSdkPresenter.userInfo.from);

        XYLoginCenter.instance();
        // After this, XYLoginCenter.isAllowLogin is false and StringUtils.isLogined is true, which
        // stops the close handler from repeating this login completion.
        XYLoginCenter.isAllowLogin = false;
        StringUtils.isLogined = true;
        //发送关闭广播
        Intent intent = new Intent("activity_control");
        // Close code 2 asks other SDK screens listening on "activity_control" to close now that
        // the login is done.
        intent.putExtra("close_all", 2);
        sendBroadcast(intent);
        //浮窗是否显示
        if (StringUtils.isLoginShowWindow) {
            // The floating window is attached to the game's activity with mode "2", and only when
            // StringUtils.isLoginShowWindow asks for it.
            XYLoginCenter.instance();
            XYLoginCenter.isShowWindow(StringUtils.gameActivity, "2");
        }

       //查询登录账号是否有多端账号
        XYLoginCenter.instance().loginMultiple(this, XYSdkPresenter.userInfo);
        // Fetched after the multi-device check, using this activity as context even though it is
        // already finishing.
        XYLoginCenter.instance().getGameOnlineTimeInfo(this);

        // The game is notified only if a callback is registered, and 500 ms later, after the close
        // broadcast and the other requests above have started.
        if (XYLoginCenter.callback != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // XYSdkPresenter.userInfo is read when the runnable fires, not when it was
                    // posted, so the game receives whatever user object is current at that moment.
                    XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            }, 500);
        }

    }


}
