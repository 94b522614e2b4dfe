/*
 * Runs a slider captcha: a seek bar drives the piece in SwipeCaptchaView, and lifting the finger
 * asks the view to match. After the first layout, the bar's range is set from the view's width.
 * After a post, a random picture from XYSdkPresenter.XY2Pics is loaded and a captcha is created on
 * it. A match reports the slide time and positions to StringUtils.xy2SlidingCallback and closes
 * the screen; a miss shows a toast and loads a fresh picture.
 */
package com.xy.common.xysdk.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ImageOptions;
import com.xy.common.xysdk.ImageTarget;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.Transition;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.util.captchalib.SwipeCaptchaView;
import com.xy.common.xysdk.widget.RoundedCornersTransform;
import com.xy.common.xysdk.widget.XY_SwipCatchProgressView;

/**
 * 滑动验证码
 */
public class XYSwipCaptchaActivity extends BaseControlActivity {

    SwipeCaptchaView captchaView;

    SeekBar dragBar;
    private ImageView backButton;
    private ImageView closeButton;
    private LinearLayout swipBackLayout;
    private TextView titleText;
    private RelativeLayout swipRootLayout;

    private XY_SwipCatchProgressView progressView;

    /**
     * These defaults are replaced in onCreate by 150 dp and 98 dp converted to pixels.
     */
    private int dialogWidth = 500;
    private int dialogHeight = 300;


    private int maxProgress;


    /**
     * Touch-down and finger-lift times in milliseconds; their difference is the duration reported
     * on a match.
     */
    private long startTime, stopTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_xyswip_captcha"));
        dialogWidth = DensityUtils.dpToPx(this, 150.0F);
        dialogHeight = DensityUtils.dpToPx(this, 98.0F);
        captchaView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "swipeCaptchaView"));
        dragBar = findViewById(ResourceIdResolver.getIdentifier(this, "id", "dragBar"));
        backButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
        swipBackLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_swip_back"));
        swipRootLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_swip_back"));
        backButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
        closeButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close"));
        titleText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        progressView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_progress_update"));
        closeButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close"));

        backButton.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        ViewStyles.setSizedBackground(this, swipBackLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        // 根布局背景
        swipRootLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, swipRootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        titleText.setText(getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_swipcaptch")));
        ViewStyles.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        captchaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the range is computed once, after
                // the view has a width. For example, a width of 600 px with a maximum swipe value
                // of 80 gives a bar and progress range of 520.
                captchaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                maxProgress = captchaView.getWidth() - captchaView.getMaxSwipeValue();
                dragBar.setMax(maxProgress);
                progressView.setMaxCount(maxProgress);
            }
        });
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slide given up reports no slide, which the waiting screen's check refuses.
                StringUtils.xy2SlidingCallback.onResult(0, "", "");
                finish();
            }
        });

        captchaView.setSwipeResultListener(new SwipeCaptchaView.SwipeResultListener() {

            @Override
            public void onMatchSuccess(SwipeCaptchaView swipeCaptchaView, int offset, int gapX) {
                // Disabling the bar stops further drags before the activity finishes.
                dragBar.setEnabled(false);

                // Reports the elapsed milliseconds from touch-down to lift, with offset and gapX
                // passed as strings.
                StringUtils.xy2SlidingCallback.onResult((int) (stopTime - startTime), offset + "", gapX + "");
                finish();
            }

            @Override
            public void onMatchFailed(SwipeCaptchaView swipeCaptchaView) {
                ToastUtils.showSuccessTipAt(XYSwipCaptchaActivity.this, "验证失败，请重试", 1);
                // The fresh image's ready callback resets the bar to 0 and re-enables it.
                loadCaptchaImage();
            }
        });
        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress value is pushed to both the captcha piece and the progress view,
                // so all three share the range set in onGlobalLayout.
                captchaView.setCurrentSwipeValue(progress);
                if (progressView != null) {
                    progressView.setCurrentCount(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Matching is triggered when the finger lifts, after the slide's end time is taken.
                stopTime = System.currentTimeMillis();
                captchaView.matchCaptcha();
            }
        });

        // Posting moves the first image load to the view's message queue instead of running it
        // inside onCreate.
        captchaView.post(new Runnable() {
            @Override
            public void run() {
                loadCaptchaImage();
            }
        });



    }


    /**
     * 为滑动验证加载图片资源
     */
    private void loadCaptchaImage() {
        try {
            // With no pictures, nothing loads and the bar keeps its current state. Any exception
            // here is printed and ignored.
            if (XYSdkPresenter.XY2Pics != null && XYSdkPresenter.XY2Pics.pics.size() > 0) {

                // The index comes from StringUtils.getNum over 0 and the list size.
                int nextInt = StringUtils.getNum(0, XYSdkPresenter.XY2Pics.pics.size());
                ImageLoader.with(XYSwipCaptchaActivity.this)
                        .load(XYSdkPresenter.XY2Pics.pics.get(nextInt))
                        .apply(ImageOptions.of(new RoundedCornersTransform(this, 0)))
                        .into(new ImageTarget<Drawable>() {

                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                // createCaptcha is called only once the new drawable is in place.
                                // The bar is then re-enabled, undoing the disable from a previous
                                // match, and reset to 0 so a new slide starts from the left edge.
                                captchaView.setImageDrawable(drawable);
                                captchaView.createCaptcha();
                                dragBar.setEnabled(true);
                                dragBar.setProgress(0);
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
