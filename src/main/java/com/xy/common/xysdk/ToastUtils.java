/*
 * Builds custom toast views from layouts and ids looked up by name at runtime, fills in the text
 * and an optional asset icon, and shows them through ToastProvider. A private helper draws the
 * centred tip toast that the success-tip methods call with different icon choices. A separate
 * method shows a login-success toast near the top of the screen, widened in landscape. All of
 * these toasts can be cancelled together through dismissAll.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ViewStyles;

public class ToastUtils {
    // iconType 选择图标：1 感叹号，2 错误，3 正确，其他值不显示图标
    private static void showTipDialog(Context context, String imgName, String message, int gravity, int iconType, int yOffset) {
        //context 或消息为空时不显示
        if (context == null){
            return;
        }
        if (message==null){
            return;
        }

        // The layout is inflated with no parent view, so its root layout params come from the XML
        // alone.
        View toast = View.inflate(context, ResourceIdResolver.getIdentifier(context, "layout", "xyyou_dialog_tip"), null);
        LinearLayout llyTipDialog = toast.findViewById(ResourceIdResolver.getIdentifier(context, "id", "lly_tip_dialog"));
        // Rounded background built from the colour string with radius 5, replacing the layout's
        // own background.
        Drawable toastDrawable = ViewStyles.createCornerDrawable(context, "#b3000000", 5f);
        llyTipDialog.setBackground(toastDrawable);

        ImageView img = toast.findViewById(ResourceIdResolver.getIdentifier(context, "id", "img_tip_dialog"));
        // The icon starts visible and is hidden only when iconType is not 1, 2 or 3.
        img.setVisibility(View.VISIBLE);
        Log.i("=====", "xOffset" + iconType);
        // Each icon is decoded from an app asset by file name each time a toast is shown.
        if (iconType == 1) {
            img.setImageBitmap(AssetImageLoader.loadBitmap(context, "xyyou2_exclamation_point.png"));
        } else if (iconType == 2) {
            img.setImageBitmap(AssetImageLoader.loadBitmap(context, "xyyou2_error.png"));
        } else if (iconType == 3) {
            img.setImageBitmap(AssetImageLoader.loadBitmap(context, "xyyou2_correct.png"));
        } else {
            img.setVisibility(View.GONE);
        }
        TextView tv = toast.findViewById(ResourceIdResolver.getIdentifier(context, "id", "tv_tip_dialog"));
        tv.setText(message);

        // Only errors from building and showing the toast are caught and printed; failures in the
        // inflation and lookups above still propagate to the caller.
        try {
            // Offsets are always 0,0, so the toast stays centred on the given gravity.
            ToastProvider.createToast(context)
                    .setView(toast)
                    .setGravity(gravity, 0, 0)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //登录成功后的提示
    public static void showLoginToast(Context context, String message) {
        //context 或消息为空时不显示
        if (context == null){
            return;
        }
        if (message==null){
            return;
        }

        // Uses its own layout and ids, separate from the tip dialog above.
        View toast = View.inflate(context, ResourceIdResolver.getIdentifier(context, "layout", "xyyou_toast_loginsucc"), null);
        TextView tv = toast.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xyyou_tv_tip_toast"));
        RelativeLayout rLayout = toast.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xyyou_rl_layout_toast"));
        // In landscape the container width is set to 350dp converted to pixels; in portrait the
        // XML width is kept.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rLayout.getLayoutParams().width = DensityUtils.dpToPx(context, 350f);
        }

        // Text size comes from the shared XYTheme.buttonSize value.
        ViewStyles.setTextStyle(tv, XYTheme.buttonSize, "#333333");
        tv.setText(message);
        try {
            // Anchored at the top centre, 35dp below the top edge.
            ToastProvider.createToast(context)
                    .setView(toast)
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(context, 35f))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSuccessTip(Context context, String message) {
        // iconType is 0 here, so no icon is shown.
        showTipDialog(context, "xyyou2_correct", message, Gravity.CENTER, 0, 0);
    }

    /**
     * iconType picks the icon (1, 2 or 3) and does not shift the toast; the toast always stays
     * centred.
     */
    public static void showSuccessTipAt(Context context, String message, int iconType) {
        showTipDialog(context, "xyyou2_correct", message, Gravity.CENTER, iconType, 0);
    }

    public static void dismissAll() {
        // Cancels the toasts shown through ToastProvider.
        ToastProvider.cancelAll();
    }
}
