package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;

/**
 * The cashier of the payment under way (XYPayCenter.order): the product and the amount, then the
 * order's pay page. It is StringUtils.payActivity while open; while the real-name and
 * anti-addiction screens stand in front, its frame is hidden until showDialogFrame shows it
 * again, or they close it. The game's callback
 * hears the outcome once: complete when the platform has the order paid, else unpaid when the
 * cashier closes.
 */
public class XYPayDialogActivity extends BaseControlActivity {
    private XYPayCallback callback;
    private WebView payPage;
    private TextView payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_activity_pay"));
        // Registers this screen so showDialogFrame can reach it. onDestroy clears the field only
        // while it still points here.
        StringUtils.payActivity = this;
        final XYPayCenter center = XYPayCenter.instance();
        // The callback is read once, at creation. tell() then nulls it, so the game hears a single
        // outcome.
        callback = center.payCallback;
        ((TextView) findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_pay_product"))).setText("商品：" + center.productName);
        ((TextView) findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_pay_amount"))).setText("¥" + center.money);
        payPage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_wv_pay"));
        payPage.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, the pay page's links load inside this WebView instead of
        // opening a browser.
        payPage.setWebViewClient(new WebViewClient());
        payButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_bt_pay"));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the second tap the pay page is already up and the button reads 支付完成. The tap
                // asks the center to check the order with false, where the close button passes
                // true.
                if (payPage.getVisibility() == View.VISIBLE) {
                    center.checkOrder(XYPayDialogActivity.this, false);
                    return;
                }
                findViewById(ResourceIdResolver.getIdentifier(XYPayDialogActivity.this, "id", "xyyou_view_pay_space")).setVisibility(View.GONE);
                payPage.setVisibility(View.VISIBLE);
                payPage.loadUrl(center.order.payUrl);
                payButton.setText("支付完成");
            }
        });
        findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                center.checkOrder(XYPayDialogActivity.this, true);
            }
        });
        // While the center holds the payment, the frame starts INVISIBLE, keeping its layout
        // space. It stays hidden until showDialogFrame shows it again.
        if (center.holdsPay(this)) {
            findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_pay_bg")).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tells the game the outcome, the first time only: the order id when paid, else why not.
     */
    void tell(boolean paid, String text) {
        // Take the callback and clear it before calling it. A later call, such as the one from
        // onDestroy after a success, then finds null and does nothing.
        XYPayCallback told = callback;
        callback = null;
        if (told == null) {
            return;
        }
        if (paid) {
            told.onPayComplete(text);
        } else {
            told.onPayError(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tell(false, "支付未完成");
        // A newer cashier may already own the field, so it is cleared only if it still points
        // here.
        if (StringUtils.payActivity == this) {
            StringUtils.payActivity = null;
        }
    }

    /**
     * Does nothing when no cashier is open.
     */
    public static void showDialogFrame() {
        Activity cashier = StringUtils.payActivity;
        if (cashier != null) {
            cashier.findViewById(ResourceIdResolver.getIdentifier(cashier, "id", "xyyou_lly_pay_bg")).setVisibility(View.VISIBLE);
        }
    }
}
