/*
 * Shows a dialog-styled screen with a checkbox row, a tip line and close and confirm controls.
 * onCreate inflates the layout by name, and initView looks up the views and calls initTheme, which
 * styles them and starts the checkbox unchecked. initData then wires the listeners. The checkbox
 * state lives only in the image view's tag as a Boolean: the row click flips it and closeShake
 * reads it. Closing while checked writes false to shared preferences and to a static flag.
 */
package com.xy.common.xysdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ViewStyles;

public class XYMobileShakeActivity extends BaseControlActivity{

    //复选框后的文字
    private TextView mTvMobileShakeText;
    //复选框
    private ImageView mIvShakeImage;
    //提示文字
    private TextView mTvTipText;
    //图片
    private ImageView mIvShakeIcon;
    //关闭按钮
    private ImageView mIvShakeLose;
    //确定按钮
    private Button mBtnsure;
    //根布局
    private RelativeLayout mRlRoot;
    //背景布局
    private LinearLayout mLlBack;
    //整个复选框获取焦点后的布局
    private LinearLayout mLlClick;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView, which also applies the theme and seeds the tag, must run before
        // initData, because every listener unboxes that tag.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_mobileshake"));
        initView();
        initData();
    }

    //给布局中的控件设置点击事件
    private void initData() {

        mLlClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果之前是选择状态的
                if ((boolean)mIvShakeImage.getTag()){
                    mIvShakeImage.setImageBitmap(AssetImageLoader.loadBitmap(XYMobileShakeActivity.this,"xyyou2_pay_uncheck.png"));
                    mIvShakeImage.setTag(false);
                }else {
                    mIvShakeImage.setImageBitmap(AssetImageLoader.loadBitmap(XYMobileShakeActivity.this,"xyyou2_pay_checked.png"));
                    mIvShakeImage.setTag(true);
                }
            }
        });
        //点击关闭
        mIvShakeLose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and confirm share closeShake, so both react the same way to the checkbox.
                closeShake();
            }
        });
        //点击确定按钮
        mBtnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShake();
            }
        });

        // 只有6.0以上版本且不是模拟器时才显示提示文字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StringUtils.isSimulator) {
            mTvTipText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tip's space, so the other views stay in place.
            mTvTipText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes only when checked: unchecked leaves the stored preference and the static flag as they
     * were. Either way the screen finishes.
     */
    private void closeShake() {
        //如果是选择状态
        if ((boolean)mIvShakeImage.getTag()) {
            SharedPreferencesUtil.setParam(this, "isMobileShakeActivity", false);
            // Clears the static copy as well as the stored value, so code that reads the field in
            // this process sees the same state without reloading preferences.
            StringUtils.isMobileShakeActivity = false;
        }
        finish();
    }

    //设置颜色
    private void initTheme() {
        ViewStyles.setSizedBackground(this,mRlRoot,XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,"xyyou2_bigdialogbackground.png");

        mLlBack.setBackground(ViewStyles.createSizedCornerDrawable(this,mLlBack,XYTheme.UIWidth,XYTheme.UIHeight,XYTheme.backgroundColor,XYTheme.UIRadius));

        mIvShakeLose.setImageBitmap(AssetImageLoader.loadBitmap(this,"xyyou2_new_cloes.png"));

        mIvShakeIcon.setImageBitmap(AssetImageLoader.loadBitmap(this,"xyyou2_mobileshake_icon.png"));

        // The unchecked image here and the false tag set at the end of this method must agree,
        // because the click handler chooses by the tag, not by the image.
        mIvShakeImage.setImageBitmap(AssetImageLoader.loadBitmap(this,"xyyou2_pay_uncheck.png"));

        ViewStyles.setTextStyle(mTvTipText,XYTheme.loginTipSize,XYTheme.primaryColor);

        ViewStyles.setTextStyle(mTvMobileShakeText,XYTheme.accountSize,XYTheme.supportColor);

        mBtnsure.setBackground(ViewStyles.createSizedCornerDrawable(this,mBtnsure,XYTheme.buttonWidth,XYTheme.buttonHeight,XYTheme.mainColor,XYTheme.buttonRadius));
        ViewStyles.setTextStyle(mBtnsure,XYTheme.buttonSize,XYTheme.buttonColor);

        // Runs during initView, so the tag is set before any listener exists.
        mIvShakeImage.setTag(false);
    }

    private void initView() {

        // Each id is resolved by its string name, so the layout must contain all these names.
        mRlRoot = findViewById(ResourceIdResolver.getIdentifier(this,"id","rl_mobileshake_bck"));
        mLlBack = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_mobileshake"));
        mLlClick = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_mobileshakeclick"));
        mIvShakeLose = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_iv_mobileshakelose"));
        mIvShakeIcon = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_iv_mobileshakeicon"));
        mTvTipText = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_mobileshake"));
        mIvShakeImage = findViewById(ResourceIdResolver.getIdentifier(this,"id","xy_iv_mobileshake"));
        mTvMobileShakeText = findViewById(ResourceIdResolver.getIdentifier(this,"id","xy_tv_mobileshake"));
        mBtnsure = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_bt_mobileshake"));

        initTheme();
    }
}
