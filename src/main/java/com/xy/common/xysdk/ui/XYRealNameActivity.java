/*
 * Collects a person's name and ID number, checks them locally, sends them to a verify endpoint,
 * then queries account status and uses the answer to finish login, show anti-addiction limits,
 * resume payment or simply close. The screen is drawn in one of three layouts: payment-triggered
 * when StringUtils.isPayAction is set, timed trial when StringUtils.isAminorID is set, and a
 * default login prompt. Most decisions read and write static state on StringUtils and
 * XYSdkPresenter.userInfo, and many exits call StringUtils.init() on that shared state. Calls must
 * run in order: requestVerify stores verifyResult before saveRealName starts queryUserStatus,
 * whose callback reads verifyResult.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.UserLimitInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.widget.ClickSpanHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Full-screen real-name form; the hardware back key is swallowed, so it can only be left through
 * its own buttons, dialogs or network callbacks.
 */
public class XYRealNameActivity extends BaseControlActivity{
	private ImageView backImage,closeImage,clearNameImage,clearCardImage;
	private ImageView checkImage;

	/**
	 * Static, so it always holds the title view of the most recently created instance; initView
	 * reassigns it on every onCreate.
	 */
	public static TextView titleView;

	private TextView promptText,promptOneText,promptTwoText,tipText;

	private RelativeLayout nameLayout,cardLayout,payQueryTitleLayout;

	private LinearLayout realNameLayout,noTipsLayout;

	private EditText nameEdit, cardEdit;

	private Button okButton,closeRemindButton,okNewButton;

	private Boolean isRefreshing = false;

	private LinearLayout realNameBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view below are looked up by resource name at runtime, so renaming a
		// resource breaks this only when the screen opens, not at compile time.
		setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_real_name"));
		initView();
	}

	private void initView(){
		realNameBg = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_realname_bg"));
		realNameLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_real_bg"));
		titleView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
		backImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
		closeImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close"));
		clearCardImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_closecard"));
		clearNameImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_closename"));
		promptText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_title_prompt"));
		promptOneText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_title_promptone"));
		promptTwoText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_title_prompttwo"));
		nameLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_name"));
		cardLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_card"));
		nameEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "et_name"));
		cardEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "et_card"));
		payQueryTitleLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_payquery_title"));
		noTipsLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_ll_no_tips"));
		tipText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_mobileshakes"));
		checkImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_mobileshakes"));
		okButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "bt_ok"));
		closeRemindButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "bt_closeremind"));
		okNewButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "bt_oknew"));

		isRefreshing = false;

		// initDatas needs every view field assigned above, so it must run after all the lookups.
		initDatas();
	}
	
	@Override
	public void initDatas() {
		// Outer dimmed background and inner rounded panel are sized from XYTheme values rather
		// than from the layout XML.
		ViewStyles.setSizedBackground(this, realNameBg, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
		realNameLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, realNameLayout,
				XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
		closeImage.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
		clearNameImage.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
		clearCardImage.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
		checkImage.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_pay_uncheck.png"));
		ViewStyles.setTextStyle(promptText, 12, XYTheme.supportColor);
		ViewStyles.setTextStyle(promptOneText, 12, XYTheme.mainColor);
		ViewStyles.setBackgroundFromAsset(this, nameLayout, "xyyou2_inputbox_bg.png");
		ViewStyles.setBackgroundFromAsset(this, cardLayout, "xyyou2_inputbox_bg.png");
		ViewStyles.setTextStyle(nameEdit, XYTheme.buttonSize, XYTheme.primaryColor);
		ViewStyles.setTextStyle(cardEdit, XYTheme.buttonSize, XYTheme.primaryColor);
		nameEdit.setHintTextColor(Color.parseColor(XYTheme.supportColor));
		cardEdit.setHintTextColor(Color.parseColor(XYTheme.supportColor));
		ViewStyles.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
		ViewStyles.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.secondaryColor);
		titleView.setText(getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_user_real")));
		// If the asset image can be loaded, the confirm button uses it as a sized background;
		// otherwise it falls back to a drawn rounded rectangle in the theme's main color.
		if (AssetImageLoader.loadBitmapFromAssets(this, "xyyou2_clickbutton.png") != null) {
			ViewStyles.setSizedBackground(this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
		} else {
			okButton.setBackground(ViewStyles.createSizedCornerDrawable(this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
		}
		// The two trial-mode buttons use a fixed 203 by 40 size instead of the theme button size;
		// the remind button is an outlined shape with width 1 and a transparent fill.
		okNewButton.setBackground(ViewStyles.createSizedCornerDrawable(this, okNewButton, 203, 40, XYTheme.mainColor, XYTheme.buttonRadius));
		ViewStyles.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyles.setTextStyle(okNewButton, XYTheme.buttonSize, XYTheme.buttonColor);
		closeRemindButton.setBackground(ViewStyles.createSizedCornerDrawable(this, closeRemindButton, 
				203, 40, 1, XYTheme.mainColor, XYTheme.transparent, XYTheme.buttonRadius,
				XYTheme.buttonRadius,XYTheme.buttonRadius,XYTheme.buttonRadius));
		ViewStyles.setTextStyle(closeRemindButton, XYTheme.buttonSize, XYTheme.mainColor);

		// The back arrow starts hidden in every mode, so the back handler registered in
		// setListeners only runs if something else makes it visible.
		backImage.setVisibility(View.GONE);
		closeImage.setVisibility(View.VISIBLE);
		// Listeners are attached before the mode branches, so the close and confirm handlers are
		// live whatever layout is chosen below.
		setListeners();
		// Payment mode takes priority over trial mode when both flags are set, because the trial
		// branch is only reached through the else.
		if(StringUtils.isPayAction){
			// With nonzero realnamerules the server copy replaces the prompt only when it is
			// non-empty, leaving the layout text otherwise; with rules 0 the linked legal notice
			// is used instead.
			if(StringUtils.realnamerules != 0){
				if(!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)){
					promptText.setText(StringUtils.realnameremindcopywriter);
				}
			}else{
				setAgreementLinks();
			}
			noTipsLayout.setVisibility(View.GONE);
			closeRemindButton.setVisibility(View.GONE);
			okNewButton.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
		}else if (StringUtils.isAminorID){
			closeRemindButton.setVisibility(View.VISIBLE);
			okNewButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.GONE);
			promptTwoText.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.GONE);
			nameLayout.setVisibility(View.VISIBLE);
	     	cardLayout.setVisibility(View.VISIBLE);
			promptOneText.setVisibility(View.GONE);
			promptTwoText.setText("完成实名且年满18岁即可无限时间畅玩");
			okNewButton.setText("立即实名");
			String copywriter = "试玩倒计时：" + StringUtils.touristsTime + "分钟";
			// Colors only the minutes and unit at the end of the title: with touristsTime "30" the
			// last 4 characters "30分钟" are highlighted, with "5" the last 3 "5分钟"; touristsTime
			// must be non-null because its length is read.
			int offset = StringUtils.touristsTime.length() == 2 ? 4 : 3;
			ClickSpanHelper.setLinkSpan(this, titleView, copywriter, true, XYTheme.highLevelColor,
					copywriter.length() - offset, copywriter.length(), 0, false, 0, 0, null);
			closeImage.setVisibility(View.VISIBLE);
			backImage.setVisibility(View.GONE);
			noTipsLayout.setVisibility(View.GONE);
			// The checkbox tag starts as true, meaning unchecked; the no-tips click handler casts
			// this tag to boolean and flips it.
			checkImage.setTag(true);
		}else{
			closeRemindButton.setVisibility(View.GONE);
			okNewButton.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
			noTipsLayout.setVisibility(View.GONE);
			setAgreementLinks();
		}

		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Removes every space as it is typed or pasted, by splitting on spaces and joining
				// the pieces.
				if(s.toString().contains(" ")){
					String[] parts = s.toString().split(" ");
					String joined = "";
					for (int i = 0; i < parts.length; i++) {
						joined += parts[i];
					}
					// setText fires this watcher again, but the new text has no spaces, so the
					// second pass changes nothing and the recursion stops.
					nameEdit.setText(joined);
					// The cursor goes back to the offset where the edit began, which is where the
					// removed space was inserted.
					nameEdit.setSelection(start);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field has text, and is hidden again after
				// the icon empties the field.
				if(s.length()>0){
					clearNameImage.setVisibility(View.VISIBLE);
				}else{
					clearNameImage.setVisibility(View.GONE);
				}
			}
		});
		
		// Same space stripping and clear-icon toggling as the name field, applied to the ID
		// number.
		cardEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().contains(" ")){
					String[] parts = s.toString().split(" ");
					String joined = "";
					for (int i = 0; i < parts.length; i++) {
						joined += parts[i];
					}
					cardEdit.setText(joined);
					cardEdit.setSelection(start);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					clearCardImage.setVisibility(View.VISIBLE);
				}else{
					clearCardImage.setVisibility(View.GONE);
				}
				
			}
		});
	}

	/**
	 * Builds the default prompt with two tappable ranges: the quoted notice title opens the
	 * agreement screen with code "2", and the trailing consult text opens the service screen.
	 */
	private void setAgreementLinks() {
		String text = "根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，请您完成实名认证后再游戏。咨询客服";

		SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startActivity(new Intent(XYRealNameActivity.this, XYUserAgreementPrivacyActivity.class)
						.putExtra("code", "2"));
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor(XYTheme.highlightColor)); // 设置文本颜色为高亮色
				ds.setUnderlineText(false); // 取消下划线
			}
		};
		// The span starts at index 2, just after the two leading characters, and covers the 35
		// characters of the bracketed title, ending at index 37.
		spannableString.setSpan(clickableSpan, 2, 2 + "《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 为"咨询客服"添加点击事件
		ClickableSpan consultClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startActivity(new Intent(XYRealNameActivity.this, XYServiceActivity.class));
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor(XYTheme.highlightColor)); // 设置文本颜色为高亮色
				ds.setUnderlineText(false); // 取消下划线
			}
		};
		// Index 51 is where the final four consult characters begin, so this span runs 51 to 55,
		// the end of the text; both offsets are hard-coded and must be recounted if the sentence
		// changes.
		spannableString.setSpan(consultClickableSpan, 51, 51 + "咨询客服".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
		promptText.setMovementMethod(LinkMovementMethod.getInstance());
		promptText.setText(spannableString);
		// A transparent highlight stops the default background flash on the tapped span.
		promptText.setHighlightColor(Color.parseColor("#00000000")); // 点击时的背景色设为透明
	}

	@Override
	public void setListeners() {
		/*不再提醒窗口开关*/
		noTipsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag true means the unchecked icon is showing; checking it cancels the trial
				// countdown toast, and unchecking starts it again on the game activity.
				if ((boolean) checkImage.getTag()) {
					checkImage.setImageBitmap(AssetImageLoader.loadBitmap(XYRealNameActivity.this, "xyyou2_pay_checked.png"));
					XYLoginCenter.instance().deltouristsToast();
					checkImage.setTag(false);
				} else {
					checkImage.setImageBitmap(AssetImageLoader.loadBitmap(XYRealNameActivity.this, "xyyou2_pay_uncheck.png"));
					XYLoginCenter.instance().touristsToast(StringUtils.gameActivity);
					checkImage.setTag(true);
				}
			}
		});
		/*取消提示*/
		closeRemindButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown toast is cancelled first in every case; the trial flag is then
				// cleared only when it was set, so the next open does not come up in trial mode.
				XYLoginCenter.instance().deltouristsToast();
				if(StringUtils.isAminorID){
					StringUtils.isAminorID = false;
					XYRealNameActivity.this.finish();
					return;
				}
				XYRealNameActivity.this.finish();
			}
		});
		/*关闭窗口*/
		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 1, 2 and 3 mean the form was opened by an anti-addiction check; any other
				// value takes the plain login-flow close path further down.
				if (StringUtils.antiAddictionType == 1 || StringUtils.antiAddictionType == 3 || StringUtils.antiAddictionType == 2) {
					// When the server reported a login-type 1 user with unsmz_limit_login 1,
					// closing is allowed: the form closes and login completes if it had not
					// already.
					if(StringUtils.antiAddictionLoginType == 1 && StringUtils.unsmz_limit_login == 1){
						finish();
						if(!StringUtils.isLogined){
							StringUtils.isOpenisclick = false;
							finishLogin();
						}
						// If payment opened the form, the pay flow ends in one of two ways:
						// pay_smz "2", or pay_smz "3" with realnamerules 2, closes the payment
						// screen; any other setting shows the pay dialog again.
						if(StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
							StringUtils.ispayAntiAddiction = false;
							StringUtils.isPayAction = false;
							StringUtils.openisclick(XYRealNameActivity.this,"1", XYSdkPresenter.userInfo.id, "pay_realname_close_click","1");
							if((XYSdkPresenter.settings!=null && TextUtils.equals(XYSdkPresenter.settings.pay_smz, "3") && StringUtils.realnamerules ==2) ||
									(XYSdkPresenter.settings!=null && TextUtils.equals(XYSdkPresenter.settings.pay_smz, "2"))){
								StringUtils.payActivity.finish();
							} else {
								XYPayDialogActivity.showDialogFrame();
							}
						}
						// Resetting antiAddictionType to 0 makes the next close or status query
						// take the non-anti-addiction paths.
						StringUtils.antiAddictionType = 0;
					}else if(StringUtils.ispayAntiAddiction && StringUtils.payActivity != null){
						StringUtils.ispayAntiAddiction = false;
						StringUtils.openisclick(XYRealNameActivity.this,"1", XYSdkPresenter.userInfo.id, "pay_realname_close_click","1");
						finish();
						StringUtils.isPayAction = false;
						if((XYSdkPresenter.settings!=null && TextUtils.equals(XYSdkPresenter.settings.pay_smz, "3") && StringUtils.realnamerules ==2) ||
								(XYSdkPresenter.settings!=null && TextUtils.equals(XYSdkPresenter.settings.pay_smz, "2"))){
							StringUtils.payActivity.finish();
						} else {
							XYPayDialogActivity.showDialogFrame();
						}
						StringUtils.antiAddictionType = 0;
					}else{
						showSwitchAccountDialog();
					}
					// Trial mode always closes the form after the branches above, even when the
					// switch-account dialog was just opened.
					if(StringUtils.isAminorID){
						StringUtils.isAminorID = false;
						XYRealNameActivity.this.finish();
					}
				} else {
					// Both fields are told to hide the soft keyboard before the window can finish.
					KeyboardUtils.hideSoftInput(nameEdit,XYRealNameActivity.this);
					KeyboardUtils.hideSoftInput(cardEdit,XYRealNameActivity.this);
					// With no pending login callback there is nobody to notify, so the form just
					// closes and skips StringUtils.init().
					if (StringUtils.loginCallBack == null) {
						XYRealNameActivity.this.finish();
						return;
					}
					if (StringUtils.isAminorID){
						StringUtils.isAminorID = false;
						XYRealNameActivity.this.finish();
						return;
					}
					// Payment with pay_smz "2" treats closing as a refused login: the close is
					// reported, the pay flag is cleared and the callback gets fail().
					if (XYSdkPresenter.settings != null && TextUtils.equals(XYSdkPresenter.settings.pay_smz,"2") && StringUtils.isPayAction) {
						StringUtils.openisclick(XYRealNameActivity.this,"1",
								XYSdkPresenter.userInfo.id, "pay_realname_close_click","1");
						StringUtils.isPayAction = false;
						StringUtils.loginCallBack.fail();
					} else if(TextUtils.equals(XYSdkPresenter.userInfo.status, "3") && !StringUtils.isFromManger) {
						StringUtils.loginCallBack.success("0");
					} else if(TextUtils.equals(XYSdkPresenter.userInfo.status, "2")) {
						showRealNameRequiredDialog();
						return;
					}
					StringUtils.init();
					XYRealNameActivity.this.finish();
				}
				// Runs after both branches unless an earlier return was taken, so on the plain
				// close path StringUtils.init() is called twice.
				StringUtils.init();
			}
		});
		/*清除姓名*/
		clearNameImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nameEdit.getText().clear();
				
			}
		});
		/*清除身份证号*/
		clearCardImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardEdit.getText().clear();
			}
		});
		/*后退按钮*/
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the form for the current mode, matching initDatas, except that payment
				// mode with rules 0 uses a string resource and the default mode links the last
				// four characters of another resource to the service screen.
				isRefreshing = false;
				StringUtils.isrefreshUi = false;
				if (StringUtils.isPayAction) {
					noTipsLayout.setVisibility(View.GONE);
					if(StringUtils.realnamerules != 0){
						if(!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)){
							promptText.setText(StringUtils.realnameremindcopywriter);
						}
					}else{
						promptText.setText(getString(ResourceIdResolver.getIdentifier(XYRealNameActivity.this, "string", "xyyou_agreement_dialog_pay")));
					}
					promptTwoText.setVisibility(View.GONE);
					promptText.setVisibility(View.VISIBLE);
					nameLayout.setVisibility(View.VISIBLE);
			     	cardLayout.setVisibility(View.VISIBLE);
					promptOneText.setVisibility(View.GONE);
					okButton.setText("确定");
					titleView.setText(getString(ResourceIdResolver.getIdentifier(XYRealNameActivity.this, "string", "xyyou_user_real")));
					closeImage.setVisibility(View.VISIBLE);
					backImage.setVisibility(View.GONE);
					okButton.setVisibility(View.VISIBLE);
					closeRemindButton.setVisibility(View.GONE);
					okNewButton.setVisibility(View.GONE);
				}else if(StringUtils.isAminorID){
					noTipsLayout.setVisibility(View.GONE);
					promptTwoText.setVisibility(View.VISIBLE);
					promptText.setVisibility(View.GONE);
					nameLayout.setVisibility(View.VISIBLE);
					cardLayout.setVisibility(View.VISIBLE);
					promptOneText.setVisibility(View.GONE);
					promptTwoText.setText("完成实名且年满18岁即可无限时间畅玩");
					okButton.setText("立即实名");
					titleView.setText("试玩倒计时："+ StringUtils.touristsTime +"分钟");
					closeImage.setVisibility(View.VISIBLE);
					backImage.setVisibility(View.GONE);
					okButton.setVisibility(View.GONE);
					closeRemindButton.setVisibility(View.VISIBLE);
					okNewButton.setVisibility(View.VISIBLE);
				}else{
					okButton.setVisibility(View.VISIBLE);
				    closeRemindButton.setVisibility(View.GONE);
				    okNewButton.setVisibility(View.GONE);
					noTipsLayout.setVisibility(View.GONE);
					promptTwoText.setVisibility(View.GONE);
					promptText.setVisibility(View.VISIBLE);
					nameLayout.setVisibility(View.VISIBLE);
			     	cardLayout.setVisibility(View.VISIBLE);
			     	promptOneText.setVisibility(View.GONE);
					okButton.setText("确定");
					titleView.setText(getString(ResourceIdResolver.getIdentifier(XYRealNameActivity.this, "string", "xyyou_user_real")));
					closeImage.setVisibility(View.VISIBLE);
					backImage.setVisibility(View.GONE);
					String realnameText = getString(ResourceIdResolver.getIdentifier(XYRealNameActivity.this, "string", "xyyou_agreement_realname"));
					// The last four characters of the resource string get the highlight color and
					// open the service screen when tapped.
					ClickSpanHelper.setLinkSpan(XYRealNameActivity.this, promptText, realnameText, true, XYTheme.highlightColor,
							realnameText.length() - 4, realnameText.length(), 0, false, 0, 0, new OnClickListener() {
						@Override
						public void onClick(View view) {
							startActivity(new Intent(XYRealNameActivity.this, XYServiceActivity.class));
						}
					});
				}
			}
		});
		/*确定按钮*/
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both confirm buttons use the same validation and request path; only their
				// visibility differs between modes.
				validateInput();
			}
		});

        /*立即实名*/
        okNewButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                validateInput();
            }
        });

	}

    // 切换账号确认弹窗
    public void showSwitchAccountDialog(){
		// The dialog is shown before setContentView because AlertDialog installs its own layout
		// when first shown, which would replace content set earlier.
		final AlertDialog dialog=new AlertDialog.Builder(XYRealNameActivity.this).create();
		dialog.show();
		dialog.setContentView(ResourceIdResolver.getIdentifier(XYRealNameActivity.this, "layout", "xyyou_dialog_select"));
		TextView content_dialog=dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
		TextView ok_dialog=dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
		TextView cancel_dialog=dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
		// The labels are crossed over: the view named ok shows the cancel text and only dismisses,
		// while the view named cancel shows the confirm text and logs out.
		ok_dialog.setText("取消");
		cancel_dialog.setText("确定");
		ViewStyles.setTextStyle(cancel_dialog, XYTheme.buttonSize, XYTheme.buttonColor);
		cancel_dialog.setBackground(ViewStyles.createSizedCornerDrawable(this, cancel_dialog, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
		ok_dialog.setBackground(ViewStyles.createCornerDrawable(XYRealNameActivity.this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
		ViewStyles.setTextStyle(ok_dialog, XYTheme.buttonSize, XYTheme.mainColor);
		content_dialog.setText("确定切换其他账号？");
		cancel_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Confirming sets loginType 1, logs out, closes this form and also closes the
				// payment screen if one is registered.
				StringUtils.loginType = 1;
				dialog.dismiss();
				XYLoginCenter.instance().logout(XYRealNameActivity.this);
				XYRealNameActivity.this.finish();
				if(StringUtils.isOpenisclick) {
					StringUtils.isOpenisclick = false;
				}
				if (StringUtils.payActivity != null){
					StringUtils.payActivity.finish();
				}
			}
		});
		ok_dialog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	} 
	/**
	 * Captured when confirm is pressed and read again in the verify callback, so the values saved
	 * are the ones that were sent even if the fields change while the request runs.
	 */
	private String inputName;
	private String inputCard;
	/**
	 * 验证界面输入
	 */
	private void validateInput() {
		inputName = nameEdit.getText().toString();
		inputCard = cardEdit.getText().toString();
		// The name must be non-empty and pass StringUtils.isLegalName; on failure a toast shows
		// and nothing is sent.
		if (TextUtils.isEmpty(inputName) || !StringUtils.isLegalName(inputName)) {
			ToastUtils.showSuccessTipAt(XYRealNameActivity.this, "请输入正确的姓名", 2);
			return;
		}
		if (TextUtils.isEmpty(inputCard)) {
			ToastUtils.showSuccessTipAt(XYRealNameActivity.this, "请输入正确的身份证号码", 2);
			return;
		} else if (inputCard.length() < 15 || inputCard.length() > 18) {
			ToastUtils.showSuccessTipAt(XYRealNameActivity.this, "请输入正确的身份证号码", 2);
			return;
		}
		// The keyboard is closed after the request is started; when either check fails it stays
		// open.
		requestVerify();
		StringUtils.closeSoftKeyboard(XYRealNameActivity.this);
	}

	/**
	 * Set by a successful verify and read later by the queryUserStatus callback for limits, user
	 * type and status.
	 */
	private UserLimitInfo verifyResult;

	private void requestVerify() {
		// isFastClick can drop a repeated tap here, so only one verify request goes out for a
		// quick double tap.
		if (isFastClick())
			return;
		StringBuilder params = new StringBuilder();
		// Parameters are joined as an unencoded query string; behavior_type is "2" for a
		// registered user and "1" otherwise, and StringUtils.AESencryption turns this builder and
		// the endpoint into the request URL.
		params.append("account=" + XYSdkPresenter.userInfo.account)
				.append("&uid=" + XYSdkPresenter.userInfo.id)
				.append("&token=" + XYSdkPresenter.userInfo.token)
				.append("&name=" + inputName)
				.append("&behavior_type=" + (XYSdkPresenter.userInfo.isRegistered() ? "2" : "1"))
				.append("&idNumber=" + inputCard);
		Soul.get(StringUtils.AESencryption(XYRealNameActivity.this,params, "https://www.gamesdk.example/sdkv3/profile/userVerified"))
				.execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {}, XYRealNameActivity.this) {
					@Override
					public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
						XYCommonResp<TokenOrder> respBody = response.body();
						if (response.body().isSuccess()) {
							if (StringUtils.isOpenisclick) {
								StringUtils.isOpenisclick = false;
							}
							ToastUtils.showSuccessTipAt(XYRealNameActivity.this, response.body().msg, 3);
							String orderNo = respBody.result.orderNo;
							String token = respBody.result.token;
							// The payload comes back encrypted: orderNo is decrypted with token
							// into JSON that Gson maps onto UserLimitInfo.
							String info = StringUtils.AESdecrypt(orderNo, token);
							Logger.logError("====info" + info);
							Gson gson = new Gson();
							verifyResult = gson.fromJson(info, UserLimitInfo.class);
							// The user's status, registration mark and the two limit flags are
							// copied into shared state, so later close and status handling see the
							// verified values.
							XYSdkPresenter.userInfo.status = verifyResult.status;
							if(!TextUtils.isEmpty(verifyResult.isReg) &&
									TextUtils.equals("reg", verifyResult.isReg)) {
								XYSdkPresenter.userInfo.isreg = "1";
							}
							StringUtils.unsmz_limit_login = verifyResult.unsmzLimitLogin;
							StringUtils.antiAddictionLoginType = verifyResult.userType;
							// Saves the inputs and starts the status query; in trial mode the form
							// then closes at once, and the status callback still runs against the
							// finished activity.
							saveRealName();
							if(StringUtils.isAminorID){
								StringUtils.isAminorID = false;
								XYLoginCenter.instance().deltouristsToast();
								XYRealNameActivity.this.finish();
								return;
							}
							XYLoginCenter.instance().deltouristsToast();
						} else {
							// On a failed verify only the server message is shown; the form stays
							// open so the user can correct the entries.
							ToastUtils.showSuccessTipAt(XYRealNameActivity.this, response.body().msg, 2);
						}
					}
				});
	}
	/**
	 * Stores the submitted name and number in shared state and marks the user verified before the
	 * server status confirms it; queryUserStatus later overwrites both with the server values or
	 * clears isRealName.
	 */
	private void saveRealName(){
		StringUtils.realcard = inputCard;
		StringUtils.realname = inputName;
		StringUtils.isRealName = true;
		queryUserStatus();
	}

	/**
	 * Completes login after verification: shows a welcome toast with the display name, or the
	 * account when the name is empty, and marks the user logged in.
	 */
	private void finishLogin() {
		String showName;
		if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
			showName = XYSdkPresenter.userInfo.uname;
		} else {
			showName = XYSdkPresenter.userInfo.account;
		}
		try {
			// The toast uses the stored game activity, so any exception from it is caught and
			// printed so the rest of the login steps still run.
			ToastUtils.showLoginToast(StringUtils.gameActivity, showName+"，欢迎登录！");
		}catch (Exception e) {
			e.printStackTrace();
		}
		XYLoginCenter.instance().getPayUser(this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);

		// isAllowLogin is set to false and isLogined to true before the broadcast, so the guard in
		// the close handler does not call this a second time.
		XYLoginCenter.instance().isAllowLogin = false;
		StringUtils.isLogined = true;
		// Broadcasts close_all 2 on "activity_control", a value other receivers use to close their
		// screens.
		Intent intent = new Intent("activity_control");
		intent.putExtra("close_all",2);
		sendBroadcast(intent);
		if(StringUtils.isLoginShowWindow){
            XYLoginCenter.instance().isShowWindow(StringUtils.gameActivity, "2");
        }
		// 查询多端登录的用户
		XYLoginCenter.instance().loginMultiple(this,XYSdkPresenter.userInfo);
		XYLoginCenter.instance().getGameOnlineTimeInfo(this);
		if (XYLoginCenter.callback != null) {
			// The game's success callback is posted 500 ms later on a new Handler rather than
			// called inline; it is skipped when no callback is registered.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
				}
			},500);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the press and release of the back key are consumed, so the system never finishes
		// this activity through back.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 查询实名认证状态
	 */
	public void queryUserStatus() {
		StringBuilder params = new StringBuilder();
		// Same encrypted-GET pattern as the verify call, sending the stored bd_vid and design id
		// with the user's token and id.
		params.append("bd_vid="+StringUtils.bdVid)
				.append("&design_id="+ StringUtils.desginId)
				.append("&token="+XYSdkPresenter.userInfo.token)
				.append("&uid="+XYSdkPresenter.userInfo.id);
		Soul.get(StringUtils.AESencryption(XYRealNameActivity.this,params,
				"https://www.gamesdk.example/sdkv3/profile/getUserStatus")).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(
				new TypeToken<XYCommonResp<TokenOrder>>() {}, XYRealNameActivity.this) {
			@Override
			public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
				XYCommonResp<TokenOrder> respBody = response.body();
				if (response.body().isSuccess()) {
					String orderNo = respBody.result.orderNo;
					String token = respBody.result.token;
					String info = StringUtils.AESdecrypt(orderNo, token);
					Gson gson = new Gson();
					XY2AccountManagement accountManagement = gson.fromJson(info, XY2AccountManagement.class);
					// isbang "1" means the account now has a bound identity; only then are the
					// server's name, number and age status copied into shared state.
					if (TextUtils.equals(accountManagement.isbang, "1")) {
						StringUtils.realcard = accountManagement.realcard;
						StringUtils.realname = accountManagement.realname;
						StringUtils.agestatus = accountManagement.agestatus;
						// Type 2 closes other screens with close_all 3 and this form, then shows
						// the limit dialog when either limit flag is 1, otherwise finishes login.
						if (StringUtils.antiAddictionType == 2) {
							Intent intent = new Intent("activity_control");
							intent.putExtra("close_all",3);
							sendBroadcast(intent);
							XYRealNameActivity.this.finish();
							if(verifyResult.specLimit==1||verifyResult.accumLimit==1) {
								XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity,verifyResult.userType,2,verifyResult.specLimit,verifyResult.accumLimit,verifyResult.unsmzLimitLogin);
							}else{
								finishLogin();
							}
						} else if (StringUtils.antiAddictionType == 1) {
							if(verifyResult.specLimit==1||verifyResult.accumLimit==1) {
							   XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity,verifyResult.userType,1,verifyResult.specLimit,verifyResult.accumLimit,verifyResult.unsmzLimitLogin);
							}
							XYRealNameActivity.this.finish();
						} else if (StringUtils.antiAddictionType == 3) {
							XYRealNameActivity.this.finish();
							PayResultHandler.getInstance().handlePayResult(verifyResult,StringUtils.payActivity);
						} else {
							// Outside anti-addiction, status "0" reports login success once, when
							// not yet logged in and a login waits on it; the window then closes.
							if(verifyResult.status.equals("0")){
								if(StringUtils.isFromManger) {
									StringUtils.isbang = "1";
									StringUtils.init();
	    						}else {
									StringUtils.init();
									if (StringUtils.loginCallBack != null && !StringUtils.isLogined) {
										StringUtils.loginCallBack.success("0");
									}
								}
							}

							XYRealNameActivity.this.finish();
						}
						// A bound result marks the user verified and refreshes the remaining-pay
						// count and online-time info; an unbound result clears isRealName.
						StringUtils.isRealName = true;
						XYLoginCenter.instance().getSurPayNum(XYRealNameActivity.this,"");
						XYLoginCenter.instance().getGameOnlineTimeInfo(XYRealNameActivity.this);
					} else {
						StringUtils.isRealName = false;
					}
					// Runs on every successful response, bound or not; a response that is not
					// successful changes no state.
					StringUtils.init();
				}
			}
		});
	}

	/**
	 * 提示必须完成实名认证的弹窗，关闭时退出登录
	 */
	public void showRealNameRequiredDialog(){
		// Built the same way as the switch-account dialog, with the layout set only after show,
		// plus themed background panels sized from the system dialog values.
		final AlertDialog dialog=new AlertDialog.Builder(XYRealNameActivity.this).create();
		dialog.show();
		dialog.setContentView(ResourceIdResolver.getIdentifier(XYRealNameActivity.this, "layout", "xyyou_dialog_select"));
		RelativeLayout back_dialog = dialog.getWindow()
				.findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_dialog_back"));
		RelativeLayout content_dialog_back = dialog.getWindow()
				.findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
		TextView content_dialog=dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
		TextView ok_dialog=dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
		TextView cancel_dialog=dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
		ViewStyles.setSizedBackground(this, back_dialog, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
		content_dialog_back.setBackground(ViewStyles.createSizedCornerDrawable(this, content_dialog_back,
				XYTheme.systemWidth, XYTheme.systemHeight,XYTheme.backgroundColor, XYTheme.UIRadius));
		ok_dialog.setText("关闭");
        // The view named cancel is labelled as continuing verification and only dismisses,
        // returning the user to the form.
        cancel_dialog.setText("继续实名");
		ViewStyles.setTextStyle(cancel_dialog, XYTheme.buttonSize, XYTheme.buttonColor);
		cancel_dialog.setBackground(ViewStyles.createSizedCornerDrawable(this, cancel_dialog, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
		ok_dialog.setBackground(ViewStyles.createCornerDrawable(XYRealNameActivity.this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
		ViewStyles.setTextStyle(ok_dialog, XYTheme.buttonSize, XYTheme.mainColor);
		content_dialog.setText("应相关要求，必须完成实名认证才能进入游戏");
        ViewStyles.setTextStyle(content_dialog, XYTheme.loginTipSize, XYTheme.primaryColor);
        cancel_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports a failed login, runs a one-click pre-login with isHideLogin held
				// true only for that call, resets shared state and closes the form; loginCallBack
				// must be non-null, which the close handler checks before opening this dialog.
				dialog.dismiss();
                // 关闭实名的时候退出登录
                StringUtils.loginCallBack.fail();
                StringUtils.isHideLogin = true;
                StringUtils.isOneClickLogin = false;
                OneClickLoginManager.getInstance().preLogin(XYRealNameActivity.this);
                StringUtils.isHideLogin = false;
                StringUtils.init();
                XYRealNameActivity.this.finish();
			}
		});
	}

}
