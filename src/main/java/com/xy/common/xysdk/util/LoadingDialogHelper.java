/*
 * Builds a fullscreen translucent loading Dialog in code, without a layout resource: a spinning
 * image above a line of text, centred in a layout at least the size of the screen. The caller
 * receives the dialog unshown, must call show(), and must dismiss it later.
 */
package com.xy.common.xysdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ys.floatingitem.ScreenUtils;

public class LoadingDialogHelper {


    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A minimum size equal to the screen keeps the image and text centred across the whole
        // fullscreen dialog.
        layout.setMinimumWidth(ScreenUtils.getScreenWidth(context));
        layout.setMinimumHeight(ScreenUtils.getScreenHeight(context));

        ImageView img = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(context, 60),
                DensityUtils.dpToPx(context, 30));
        imgParams.setMargins(ScreenUtils.getScreenHeight(context),
                ScreenUtils.getBottomMargin(context),
                ScreenUtils.getScreenHeight(context),
                ScreenUtils.getBottomMargin(context));
        img.setLayoutParams(imgParams);
        // The drawable is resolved at runtime from its type and name string rather than from an R
        // constant, so the host app must contain a drawable with that name.
        img.setImageResource(ResourceIdResolver.getIdentifier(context, "drawable", "xyyou_com_xy_xysdk_iv_bg"));
        TextView txt = new TextView(context);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParams.setMargins(0, ScreenUtils.getTopMargin(context),
                0, ScreenUtils.getBottomMargin(context));
        txtParams.gravity = Gravity.CENTER;
        txt.setLayoutParams(txtParams);
        txt.setTextColor(Color.parseColor("#616161"));
        txt.setTextSize(15);
        // Default text, replaced further down when msg is non-empty.
        txt.setText("正在加载中。。。");
        txt.setGravity(Gravity.CENTER);
        layout.addView(img);
        layout.addView(txt);
        // One full turn about the image's centre every 1500 ms, repeated indefinitely at constant
        // speed because of the linear interpolator.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        img.startAnimation(rotateAnimation);
        if (!StringUtils.isEmpty(msg)) {
            txt.setText(msg);
        }
        Dialog loadingDialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Cancelable, so the back key can dismiss the dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout);
        return loadingDialog;
    }



}
