/*
 * Clickable text span for an agreement link. Tapping it clears StringUtils.isNewUserAgreem and
 * saves the agreement version from XYSdkPresenter.settings when both are non-null. It then opens
 * url under title in a web view through CtAuth. When drawn, the span drops the underline and
 * applies color unless it is 0.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.com.chinatelecom.account.sdk.CtAuth;

import com.xy.common.xysdk.ui.XYSdkPresenter;

/**
 * 协议setspan
 *
 */
public class AgreementSpan extends ClickableSpan {
    private String url;
    private String title;
    private int color;
    private Context context;

    public AgreementSpan(Context context, String title, String url, int color) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        StringUtils.isNewUserAgreem = false;
        if (XYSdkPresenter.settings != null && XYSdkPresenter.settings.agreementVersion != null) {
            // 存储协议版本号
            PreferenceUtils.setAgreementVersion(context, XYSdkPresenter.settings.agreementVersion);
        }
        // The version is stored before the page opens, so it is already saved if opening the web
        // view throws.
        CtAuth.getInstance().openWebviewActivity(context, title, url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // 设置文本颜色
        if (color != 0) {

            // A color of 0 leaves the paint's current color, so the link keeps the text view's own
            // color.
            ds.setColor(color);
        }
        // 去掉下划线
        ds.setUnderlineText(false);
    }
}
