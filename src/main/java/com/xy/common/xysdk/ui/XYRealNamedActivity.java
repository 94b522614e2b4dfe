/*
 * Displays the user's verified name and a masked ID card number, read from static StringUtils
 * fields and styled with XYTheme sizes and colors. All the work happens in onCreate: views are
 * looked up by resource name through ResourceIdResolver, and backgrounds and text styles are
 * applied. The close button finishes the screen and shows the float ball on the game activity.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;

/**
 * 已认证页面
 */
public class XYRealNamedActivity extends BaseControlActivity {

    private TextView nameText, idCardText;
    private ImageView closeButton;
    private LinearLayout realNamedContent;

    private RelativeLayout realNamedLayout;
    private TextView titleText;
    private TextView realNameText;
    private TextView idNumberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_identitycard"));
        closeButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close"));
        realNamedLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_realNamed"));
        realNamedContent = findViewById(ResourceIdResolver.getIdentifier(this, "id", "ll_realNamed"));
        nameText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_identitycard_name"));
        idCardText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_identitycard_id"));
        titleText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        realNameText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_realname"));
        idNumberText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_idnumber"));

        // The outer layout gets the sized asset background. The inner content gets a rounded
        // drawable in the theme background color, sized to the theme UI dimensions.
        ViewStyles.setSizedBackground(this, realNamedLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        realNamedContent.setBackground(ViewStyles.createSizedCornerDrawable(this, realNamedContent, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        // When the stored name or card number is empty, the matching text view keeps whatever text
        // the layout gives it.
        if (!TextUtils.isEmpty(StringUtils.realname)) {
            nameText.setText(StringUtils.stringName(StringUtils.realname));
        }
        if (!TextUtils.isEmpty(StringUtils.realcard)) {
            // An 18-character number gets the 14-asterisk mask and any other length gets the
            // 11-asterisk mask. Both calls pass 2 and 2 to StringUtils.getString.
            if (StringUtils.realcard.length() == 18) {
                idCardText.setText(StringUtils.getString(StringUtils.realcard, "**************", 2, 2));
            } else {
                idCardText.setText(StringUtils.getString(StringUtils.realcard, "***********", 2, 2));
            }
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float ball is shown on StringUtils.gameActivity rather than on this
                // activity, because this one is finishing.
                finish();
                XYLoginCenter.instance().showFloatball(StringUtils.gameActivity);
            }
        });

        // Labels use the primary color and the two values use the secondary color, all at the
        // login tip size.
        ViewStyles.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(realNameText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(idNumberText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(nameText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyles.setTextStyle(idCardText, XYTheme.loginTipSize, XYTheme.secondaryColor);

        closeButton.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_gray_back.png"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
