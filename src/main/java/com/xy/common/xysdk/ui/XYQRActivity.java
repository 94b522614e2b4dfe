/*
 * Shows a QR image fetched from the SDK config service for this app. onCreate reads the aid and
 * app key from the app metadata, formats them into the request URL and hands it to loadQrCode,
 * which fetches a bitmap through Soul and places it in the image view. The loading view is shown
 * once the request is issued and is hidden by the callback's onFinish. Tapping the background view
 * closes the screen.
 */
package com.xy.common.xysdk.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.xy.common.xysdk.util.AppMetaUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.ys.soul.Soul;
import com.ys.soul.callback.BitmapCallback;
import com.ys.soul.model.Response;

public class XYQRActivity extends BaseControlActivity {


    /**
     * Progress indicator shared by onCreate, which shows it, and the request callback, which hides
     * it.
     */
    private View loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_activity_qr"));
        loadingProgress = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_loadingProgress"));
        ImageView imgQr = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_qrcode"));
        View viewMask = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_background"));
        viewMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // These defaults stay empty if the metadata lookup throws. Since aid is read first, a
        // failure there leaves both values empty, and the URL still goes out with empty appid and
        // aid.
        String aid = "";
        String appid = "";
        try {
            aid = AppMetaUtils.getAid(this);
            appid = AppMetaUtils.getAppKey(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String url = String.format("http://www.gamesdk.example/mgsdk/sdkconfig/getsimulator?nowap=yes&appid=%s&aid=%s", appid, aid);
        loadQrCode(url, imgQr);
        loadingProgress.setVisibility(View.VISIBLE);
    }


    private void loadQrCode(String url, final ImageView imageView) {
        Soul.get(url)
                .execute(new BitmapCallback() {
                    @Override
                    public void onSuccess(Response<Bitmap> response) {
                        // An empty body leaves the image view as the layout set it.
                        if (response.body() == null) {
                            return;
                        }
                        imageView.setImageBitmap(response.body());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
    }
}
