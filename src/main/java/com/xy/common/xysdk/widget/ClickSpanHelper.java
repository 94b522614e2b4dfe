/*
 * Builds a SpannableString whose ClickableSpan sets colour and size and drops the underline when
 * drawn, and forwards taps to the listener. It then installs the text on the TextView with
 * LinkMovementMethod so the span receives touches.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes one range of a TextView's text clickable, with optional colour and size, and routes taps
 * to a listener; with isBold a second range, [boldStart, boldEnd), is highlighted in
 * bold and the same colour.
 */
public class ClickSpanHelper {

    /**
     * Offsets must lie within sourceText with start no greater than end, or setSpan throws. A
     * non-empty colorValue must be a form Color.parseColor accepts, such as "#FF8800", or parsing
     * throws.
     */
    public static void setLinkSpan(Context context, TextView textView, String sourceText, boolean hasLine, final String colorValue,
                                   int start, int end, final int textSize,
                                   boolean isBold, int boldStart, int boldEnd, final View.OnClickListener clickListener) {
        SpannableString spannableString = new SpannableString(sourceText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (!TextUtils.isEmpty(colorValue)) {
                    ds.setColor(Color.parseColor(colorValue));
                }

                // A textSize of 0 keeps the TextView's own size; any other value is applied to the
                // paint in pixels.
                if (textSize != 0) {
                    ds.setTextSize(textSize);
                }

                // Runs after super.updateDrawState, which turns the underline on along with the
                // link colour, so this call removes it.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (clickListener != null) {
                    clickListener.onClick(widget);
                }
            }
        };

        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isBold) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(colorValue)) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(colorValue)), boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // A transparent highlight hides the tint LinkMovementMethod otherwise paints behind a
        // pressed span.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
