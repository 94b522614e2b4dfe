package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;

import java.io.IOException;
import java.io.InputStream;

/**
 * view style utils
 *
 */
public class ViewStyles {

    public interface PasswordStrengthListener {
        void onBeforeTextChanged();
        void onTextChanged();
        void onAfterTextChanged();
    }

    /**
     * create Drawable with view size, stroke size, stroke color, fill color and corner rad
     *
     * @param dpWidth     view width in dp
     * @param dpHeight    view height in dp
     * @param strokeSize  stroke size
     * @param strokeColor stroke color like '#ffffff'
     * @param fillColor   fill color like '#ffffff'
     * @param tlRad       top left corner rad
     * @param trRad       top right corner rad
     * @param blRad       bottom left corner rad
     * @param brRad       bottom right corner rad
     * @return drawable
     */
    public static GradientDrawable createSizedCornerDrawable(Context context, View view, int dpWidth, int dpHeight, int strokeSize, String strokeColor, String fillColor, float tlRad, float trRad, float blRad, float brRad) {
        // Radii and sizes are given in dp and converted with DensityUtils. strokeSize is passed
        // through unconverted, so it is in pixels.
        GradientDrawable drawable = new GradientDrawable();
        // rect shape
        drawable.setShape(GradientDrawable.RECTANGLE);
        // fill color
        if (!TextUtils.isEmpty(fillColor)) {
            drawable.setColor(Color.parseColor(fillColor));
        }
        // corner rad
        drawable.setCornerRadii(new float[]{
                DensityUtils.dpToPx(context, tlRad), DensityUtils.dpToPx(context, tlRad),
                DensityUtils.dpToPx(context, trRad), DensityUtils.dpToPx(context, trRad),
                DensityUtils.dpToPx(context, brRad), DensityUtils.dpToPx(context, brRad),
                DensityUtils.dpToPx(context, blRad), DensityUtils.dpToPx(context, blRad),
        });
        // stroke size and color
        if (strokeSize > 0) {
            drawable.setStroke(strokeSize, Color.parseColor(strokeColor));
        }
        //width and height
        if (dpWidth != 0 && dpHeight != 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = DensityUtils.dpToPx(context, dpWidth);
            params.height = DensityUtils.dpToPx(context, dpHeight);
            view.setLayoutParams(params);
        }
        return drawable;
    }

    /**
     * set view size and background drawable
     *
     * @param dpWidth        view width in dp
     * @param dpHeight       view height in dp
     * @param backgroundPath background file in assets
     */
    public static void setSizedBackground(Context context, View view, int dpWidth, int dpHeight, String backgroundPath) {
        //width and height
        if (dpWidth != 0 && dpHeight != 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = DensityUtils.dpToPx(context, dpWidth);
            params.height = DensityUtils.dpToPx(context, dpHeight);
            view.setLayoutParams(params);
        }
        //bg
        if (!TextUtils.isEmpty(backgroundPath)) {
            try {
                // Load failures are only printed, so the view keeps its previous background.
                view.setBackground(AssetImageLoader.loadDrawable(context, backgroundPath));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * set background drawable
     *
     * @param backgroundPath background file in assets
     */
    public static void setBackgroundFromAsset(Context context, View view, String backgroundPath) {
        setDrawableFromAsset(context, view, backgroundPath, true);
    }

    /**
     * set src or background drawable from file in assets
     *
     * @param backgroundPath  file in assets
     * @param setAsBackground true to set as background, false to set as image of an ImageView
     */
    public static void setDrawableFromAsset(Context context, View view, String backgroundPath, boolean setAsBackground) {
        if (!TextUtils.isEmpty(backgroundPath)) {
            try {
                if (setAsBackground) {
                    view.setBackground(AssetImageLoader.loadDrawable(context, backgroundPath));
                } else {
                    // When setAsBackground is false, views that are not ImageViews are left
                    // unchanged.
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable(AssetImageLoader.loadDrawable(context, backgroundPath));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * load bitmap from assets
     *
     * @param assetFilePath file in assets
     * @return bitmap, or null if the path is empty or the file cannot be opened
     */
    public static Bitmap loadAssetBitmap(Context context, String assetFilePath) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(assetFilePath)) {
            AssetManager assetManager = context.getAssets();
            InputStream is = null;
            try {
                is = assetManager.open(assetFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // Returns null for an empty path.
            bmp = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * create rect drawable with view size, corner rad
     *
     * @param dpWidth   view width in dp
     * @param dpHeight  view height in dp
     * @param fillColor color like '#ffffff'
     * @param tlRad     top left corner rad
     * @param trRad     top right corner rad
     * @param blRad     bottom left corner rad
     * @param brRad     bottom right corner rad
     * @return drawable
     */
    public static GradientDrawable createSizedCornerDrawable(Context context, View view, int dpWidth, int dpHeight, String fillColor, float tlRad, float trRad, float blRad, float brRad) {
        return createSizedCornerDrawable(context, view, dpWidth, dpHeight, 0, "", fillColor, tlRad, trRad, blRad, brRad);
    }

    /**
     * create rect drawable with view size, corner rad
     *
     * @param dpWidth   view width in dp
     * @param dpHeight  view height in dp
     * @param fillColor color like '#ffffff'
     * @param cornerRad corner rad
     * @return drawable
     */
    public static GradientDrawable createSizedCornerDrawable(Context context, View view, int dpWidth, int dpHeight, String fillColor, float cornerRad) {
        return createSizedCornerDrawable(context, view, dpWidth, dpHeight, 0, "", fillColor, cornerRad, cornerRad, cornerRad, cornerRad);
    }

    /**
     * create rect drawable with stroke size and color, fill color, corner rad
     *
     * @param strokesize  stroke size
     * @param strokeColor stroke color like '#ffffff'
     * @param fillColor   fill color like '#ffffff'
     * @param cornerRad   corner rad
     * @return drawable
     */
    public static GradientDrawable createCornerDrawable(Context context, int strokesize, String strokeColor, String fillColor, float cornerRad) {
        return createCornerDrawable(context, strokesize, strokeColor, fillColor, cornerRad, cornerRad, cornerRad, cornerRad);
    }

    /**
     * create rect drawable with include top, bottom corner rad.
     *
     * @param strokesize  stroke size
     * @param strokeColor stroke color like '#ffffff'
     * @param fillColor   fill color like '#ffffff'
     * @param tlRad       top left corner rad
     * @param trRad       top right corner rad
     * @param blRad       bottom left corner rad
     * @param brRad       bottom right corner rad
     * @return drawable
     */
    public static GradientDrawable createCornerDrawable(Context context, int strokesize, String strokeColor, String fillColor, float tlRad, float trRad, float blRad, float brRad) {
        GradientDrawable drawable = new GradientDrawable();
        //rect shape
        drawable.setShape(GradientDrawable.RECTANGLE);
        //fill color
        if (!TextUtils.isEmpty(fillColor)) {
            drawable.setColor(Color.parseColor(fillColor));
        }
        //corner rad
        drawable.setCornerRadii(new float[]{
                DensityUtils.dpToPx(context, tlRad), DensityUtils.dpToPx(context, tlRad),
                DensityUtils.dpToPx(context, trRad), DensityUtils.dpToPx(context, trRad),
                DensityUtils.dpToPx(context, brRad), DensityUtils.dpToPx(context, brRad),
                DensityUtils.dpToPx(context, blRad), DensityUtils.dpToPx(context, blRad),
        });
        //stroke color
        if (strokesize > 0) {
            drawable.setStroke(strokesize, Color.parseColor(strokeColor));
        }
        return drawable;
    }

    /**
     * create rect drawable with corner rad
     *
     * @param fillColor fill color like '#ffffff'
     * @param cornerRad corner rad
     * @return drawable
     */
    public static GradientDrawable createCornerDrawable(Context context, String fillColor, float cornerRad) {
        return createCornerDrawable(context, 0, null, fillColor, cornerRad, cornerRad, cornerRad, cornerRad);
    }

    /**
     * set view textstyle like textsize, text color
     *
     * @param textSize text size
     * @param color    text color, and hint color for EditText
     */
    public static void setTextStyle(View view, int textSize, String... color) {
        if (view instanceof Button) {
            Button btn = (Button) view;
            btn.setTextColor(Color.parseColor(color[0]));
            btn.setTextSize(textSize);
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            edit.setTextColor(Color.parseColor(color[0]));
            try {
                if (!TextUtils.isEmpty(color[1])) {
                    edit.setHintTextColor(Color.parseColor(color[1]));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            edit.setTextSize(textSize);
        } else if (view instanceof TextView) {
            TextView txt = (TextView) view;
            txt.setTextColor(Color.parseColor(color[0]));
            txt.setTextSize(textSize);
        } else {
            view.setBackgroundColor(Color.parseColor(color[0]));
        }
    }

    /**
     * show password strength
     */
    public static void bindPasswordStrength(final Context context, final EditText edt, final View lowBar, final View middleBar, final View highBar, final TextView textView) {
        bindPasswordStrength(context, edt, lowBar, middleBar, highBar, textView, null);
    }

    /**
     * show password strength
     */
    public static void bindPasswordStrength(final Context context, final EditText edt, final View lowBar, final View middleBar, final View highBar, final TextView textView, final PasswordStrengthListener listener) {

        // All three indicators start as outlined, unfilled boxes until text is entered.
        lowBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
        middleBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
        highBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener!=null){
                    listener.onBeforeTextChanged();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing spaces calls setText, which fires this watcher again. The second pass
                // finds no spaces, so the recursion stops after one extra round.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    edt.setText(joined);
                    edt.setSelection(start);
                }
                if (listener!=null){
                    listener.onTextChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The order of checks matters. Single-class patterns are tested before mixed ones,
                // so, for example, "123456" counts as digits only, not as letters and digits.
                // Every pattern requires a length of 6 to 20.
                String password = edt.getText().toString().trim();
                if (password.length() == 0) {
                    Logger.logError("===== +1");
                    lowBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    middleBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    highBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    textView.setText("");
                } else if (password.matches("^[0-9]{6,20}")) {//纯数字
                    Logger.logError("===== +2");
                    lowBar.setBackground(createCornerDrawable(context, XYTheme.lowLevelColor, 3));
                    middleBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    highBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    textView.setText("低");
                } else if (password.matches("^[a-zA-Z]{6,20}")) {//纯字母
                    Logger.logError("===== +3");
                    lowBar.setBackground(createCornerDrawable(context, XYTheme.lowLevelColor, 3));
                    middleBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    highBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    textView.setText("低");
                } else if (password.matches("^[! \" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ \u2018\\\\' \\] ^ _` { | } ~]{6,20}")) {//纯符号
                    Logger.logError("===== +4");
                    lowBar.setBackground(createCornerDrawable(context, XYTheme.lowLevelColor, 3));
                    middleBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    highBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    textView.setText("低");
                } else if (password.matches("^[A-Za-z0-9]{6,20}")) {//数字和字母
                    Logger.logError("===== +5");
                    lowBar.setBackground(createCornerDrawable(context, XYTheme.lowLevelColor, 3));
                    middleBar.setBackground(createCornerDrawable(context, XYTheme.middleLevelColor, 3));
                    highBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    textView.setText("中");
                } else if (password.matches("^[A-Za-z：! \" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ \u2018\\\\' \\] ^ _` { | } ~]{6,20}")) {//字母和符号
                    Logger.logError("===== +6");
                    lowBar.setBackground(createCornerDrawable(context, XYTheme.lowLevelColor, 3));
                    middleBar.setBackground(createCornerDrawable(context, XYTheme.middleLevelColor, 3));
                    highBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    textView.setText("中");
                } else if (password.matches("^[0-9：：!\" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ \u2018\\\\'\\] ^ _` { | } ~]{6,20}")) {//数字和符号
                    Logger.logError("===== +7");
                    lowBar.setBackground(createCornerDrawable(context, XYTheme.lowLevelColor, 3));
                    middleBar.setBackground(createCornerDrawable(context, XYTheme.middleLevelColor, 3));
                    highBar.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    textView.setText("中");
                } else if (password.matches("^[A-Za-z0-9：!\" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ \u2018\\\\' \\] ^ _` { | } ~]{6,20}")) {//字母、数字和符号
                    Logger.logError("===== +8");
                    lowBar.setBackground(createCornerDrawable(context, XYTheme.lowLevelColor, 3));
                    middleBar.setBackground(createCornerDrawable(context, XYTheme.middleLevelColor, 3));
                    highBar.setBackground(createCornerDrawable(context, XYTheme.highLevelColor, 3));
                    textView.setText("高");
                } else {
                    // Input shorter than 6 chars that matches no pattern leaves the indicators as
                    // they were. Longer unmatched input, including anything over 20 chars, shows
                    // the message and also leaves them unchanged.
                    if (password.length() > 5) {
                        ToastUtils.showSuccessTipAt(context, "输入不符合规范", 1);
                    }
                }
                if (listener != null){
                    listener.onAfterTextChanged();
                }
            }
        });
    }
}
