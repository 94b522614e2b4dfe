package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * One load of a URL into a target: fetched and decoded off the main thread, transformed by the
 * options' transform, and handed to the target on the main thread. Glide's RequestTracker starts,
 * pauses and clears it; a cleared or paused load drops a result that arrives late.
 */
public final class ImageRequest implements Request {
    /**
     * CLEARED is not final: begin() after clear() fetches again.
     */
    private static final int PENDING = 0, RUNNING = 1, COMPLETE = 2, FAILED = 3, CLEARED = 4;

    private final ImageLoader loader;
    private final Context context;
    private final String model;
    private final ImageOptions options;
    private final Class<?> resourceClass;
    private final TransitionFactory<?> transitionFactory;
    private final Target<?> target;
    private int status = PENDING;
    private Object resource;
    /** Counts starts, so that a result of an earlier start is dropped. */
    private int run;

    ImageRequest(ImageLoader loader, Context context, String model, ImageOptions options, Class<?> resourceClass,
             TransitionFactory<?> transitionFactory, Target<?> target) {
        this.loader = loader;
        this.context = context;
        this.model = model;
        this.options = options;
        this.resourceClass = resourceClass;
        this.transitionFactory = transitionFactory;
        this.target = target;
    }

    @Override
    public void begin() {
        // A running load is never started twice. A complete one hands its kept resource over again
        // without fetching.
        if (status == RUNNING) {
            return;
        }
        if (status == COMPLETE) {
            deliver();
            return;
        }
        // A null URL fails at once, with no fetch.
        if (model == null) {
            status = FAILED;
            target.onLoadFailed(null);
            return;
        }
        status = RUNNING;
        // Captured for this start. A result from an earlier start, arriving after clear() and a
        // new begin(), no longer matches run.
        final int thisRun = ++run;
        target.onLoadStarted(null);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Object loaded = fetch();
                loader.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread. A result is dropped if the load was cleared or
                        // paused meanwhile, since pause clears a running load.
                        if (thisRun != run || status != RUNNING) {
                            return;
                        }
                        if (loaded == null) {
                            status = FAILED;
                            target.onLoadFailed(null);
                        } else {
                            status = COMPLETE;
                            resource = loaded;
                            deliver();
                        }
                    }
                });
            }
        });
    }

    /** The decoded, transformed image as the resource class asks (Bitmap or Drawable), or null on failure. */
    private Object fetch() {
        try {
            URLConnection connection = new URL(model).openConnection();
            // 15000 ms, so each of the connect and the read may take up to 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            Bitmap bitmap;
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for data it cannot decode, and that counts as a failure.
                // A GIF decodes to its first frame.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            if (options.transformation != null) {
                // The transform gets the image's own width and height as the target size.
                bitmap = options.transformation.transform(loader.getBitmapPool(), bitmap, bitmap.getWidth(), bitmap.getHeight());
            }
            // Any resource class other than Bitmap receives a BitmapDrawable.
            return resourceClass == Bitmap.class ? bitmap : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver() {
        // Only "file:" URLs count as local. Every other URL reports a remote source.
        boolean local = model.startsWith("file:");
        ((Target) target).onResourceReady(resource, transitionFactory.build(local ? DataSource.LOCAL : DataSource.REMOTE, true));
    }

    @Override
    public void clear() {
        if (status == CLEARED) {
            return;
        }
        // Set before the target is told, and a second clear() does nothing.
        status = CLEARED;
        resource = null;
        target.onLoadCleared(null);
    }

    @Override
    public void pause() {
        // Only a running load is paused, and pausing drops its coming result. A complete load
        // keeps its resource.
        if (isRunning()) {
            clear();
        }
    }

    @Override
    public boolean isRunning() {
        return status == RUNNING;
    }

    @Override
    public boolean isComplete() {
        return status == COMPLETE;
    }

    @Override
    public boolean isCleared() {
        return status == CLEARED;
    }

    @Override
    public boolean isAnyResourceSet() {
        return status == COMPLETE;
    }

    @Override
    public boolean isEquivalentTo(Request other) {
        if (!(other instanceof ImageRequest)) {
            return false;
        }
        ImageRequest that = (ImageRequest) other;
        // Only the URL, the resource class and the same transform instance are compared. Other
        // options are ignored, and a null URL never matches.
        return model != null && model.equals(that.model) && resourceClass == that.resourceClass
                && options.transformation == that.options.transformation;
    }
}
