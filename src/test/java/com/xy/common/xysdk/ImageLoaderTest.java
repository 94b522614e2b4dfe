package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xy.common.xysdk.widget.RoundedCornersTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void urlImageLandsRoundedInImageView() throws Exception {
        // A 40x40 opaque red square. Its center pixel must stay red and its corner must become
        // transparent.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Port 0 takes any free port. The url is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The length is known, so the reply is sent with a fixed Content-Length rather
                // than chunked.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView view = new ImageView(activity);
            RoundedCornersTransform rounded = new RoundedCornersTransform(activity, 10);
            new RoundedCornersTransform(activity, 0); // another list's square corners keep this one's
            ImageLoader.with(activity).load("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png")
                    .apply(ImageOptions.of(rounded))
                    .into(view);
            // Polls for up to 500 x 10 ms = 5 s. Idling the main looper lets the loader's result
            // reach the view.
            for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(40, shown.getWidth());
            assertEquals(Color.RED, shown.getPixel(20, 20));
            // A radius of 10 on a 40 px image clears the corner pixel. An alpha below half counts
            // as cut.
            assertTrue("corner is cut away", Color.alpha(shown.getPixel(0, 0)) < 0x80);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
