package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.util.Util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/** Sets up one load (URL and options) and starts it into an ImageView or a target. */
public class ImageRequestBuilder<R> {
    /** The target of each ImageView, so that a new load into a view replaces the view's last one. */
    private static final Map<ImageView, ImageViewTarget<?>> viewTargets = new WeakHashMap<>();

    private final ImageLoader glide;
    private final ImageRequestManager requestManager;
    private final Class<R> resourceClass;
    private final Context context;
    private final TransitionOptions<?, R> transitionOptions;
    private ImageOptions options;
    private String model;

    public ImageRequestBuilder(ImageLoader glide, ImageRequestManager requestManager, Class<R> resourceClass, Context context) {
        this.glide = glide;
        this.requestManager = requestManager;
        this.resourceClass = resourceClass;
        this.context = context;
        this.transitionOptions = requestManager.getTransitionOptionsFor(resourceClass);
        // The manager's defaults are auto-clone, so apply() below yields a copy and leaves them
        // unchanged.
        this.options = requestManager.getDefaultRequestOptions();
    }

    public ImageRequestBuilder<R> apply(ImageOptions options) {
        // Later sets win field by field. Their null fields keep earlier values.
        this.options = this.options.apply(options);
        return this;
    }

    public ImageRequestBuilder<R> load(String url) {
        // A null URL is accepted here. The request then fails as soon as it starts.
        this.model = url;
        return this;
    }

    /** Loads into the view: it shows nothing while loading or after a failure. */
    @SuppressWarnings("unchecked")
    public Target<R> into(ImageView view) {
        // Reusing the view's target lets clear() below find and cancel the view's previous load
        // through getRequest().
        ImageViewTarget<R> target = (ImageViewTarget<R>) viewTargets.get(view);
        if (target == null) {
            target = new ImageViewTarget<>(view);
            viewTargets.put(view, target);
        }
        return into(target);
    }

    /** Starts the load into target, after clearing the target's previous load. Main thread only. */
    public <Y extends Target<R>> Y into(Y target) {
        // Throws when called off the main thread.
        Util.assertMainThread();
        ImageRequest request = new ImageRequest(glide, context, model, options, resourceClass,
                transitionOptions.getTransitionFactory(), target);
        // Must come before setRequest: clearing finds the old load only through the target's
        // current request.
        requestManager.clear(target);
        target.setRequest(request);
        // The target is tracked and the request begins, unless the tracker is paused; a paused
        // tracker holds the request until it resumes.
        requestManager.track(target, request);
        return target;
    }

    /** Shows the resource in a view it does not keep alive. */
    private static final class ImageViewTarget<R> extends ImageTarget<R> {
        private final WeakReference<ImageView> view;

        ImageViewTarget(ImageView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void onResourceReady(R resource, Transition<? super R> transition) {
            ImageView v = view.get();
            // Bitmap resources are set directly. Anything else must be a Drawable, or the cast
            // throws.
            if (v != null && resource instanceof Bitmap) {
                v.setImageBitmap((Bitmap) resource);
            } else if (v != null) {
                v.setImageDrawable((Drawable) resource);
            }
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            // ImageRequest always passes null here, so the view is emptied while loading, after a
            // failure and on clear.
            show(placeholder);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            show(errorDrawable);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            show(placeholder);
        }

        private void show(Drawable drawable) {
            ImageView v = view.get();
            if (v != null) {
                v.setImageDrawable(drawable);
            }
        }
    }
}
