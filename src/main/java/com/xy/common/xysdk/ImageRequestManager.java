package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.manager.TargetTracker;
import com.bumptech.glide.util.Util;

/**
 * Manages image load requests and uses lifecycle and connectivity events to stop, start and
 * restart them.
 */
public class ImageRequestManager implements LifecycleListener {

  /**
   * Locked shared constants: apply() only reads them, so builders can't change them.
   */
  private static final ImageOptions DECODE_TYPE_BITMAP = ImageOptions
      .decodeTypeOf(Bitmap.class).lock();
  private static final ImageOptions DECODE_TYPE_GIF = ImageOptions
      .decodeTypeOf(GifDrawable.class).lock();
  private static final ImageOptions DOWNLOAD_ONLY_OPTIONS =
      ImageOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
          .priority(Priority.LOW)
          .skipMemoryCache(true);

  protected final ImageLoader glide;
  protected final Context context;
  final Lifecycle lifecycle;

  private final RequestManagerTreeNode treeNode;
  private final RequestTracker requestTracker;
  private final TargetTracker targetTracker = new TargetTracker();
  /**
   * Defers lifecycle registration to the main thread when the constructor runs on a background
   * thread.
   */
  private final Runnable addSelfToLifecycle =
      new Runnable() {
        @Override
        public void run() {
          lifecycle.addListener(ImageRequestManager.this);
        }
      };
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private final ConnectivityMonitor connectivityMonitor;
  /**
   * An auto-clone copy of the loader defaults, set once in the constructor.
   */
  private ImageOptions requestOptions;

  /**
   * Static, so the monitor's listener holds only the tracker, not the manager.
   */
  private static class ConnectivityListener implements ConnectivityMonitor.ConnectivityListener {
    private final RequestTracker requestTracker;

    ConnectivityListener(RequestTracker requestTracker) {
      this.requestTracker = requestTracker;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
      // Only reconnection acts: requests are restarted. Losing the connection does nothing.
      if (isConnected) {
        requestTracker.restartRequests();
      }
    }
  }

  public ImageRequestManager(
      ImageLoader glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode treeNode,
      Context context) {
    // Each manager gets its own RequestTracker, so pausing one owner's loads leaves other owners'
    // loads running.
    this(glide, lifecycle, treeNode, new RequestTracker(), glide.getConnectivityMonitorFactory(), context);
  }

  ImageRequestManager(
      ImageLoader glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode treeNode,
      RequestTracker requestTracker,
      ConnectivityMonitorFactory connectivityMonitorFactory,
      Context context) {
    this.glide = glide;
    this.lifecycle = lifecycle;
    this.treeNode = treeNode;
    this.requestTracker = requestTracker;
    this.context = context;

    // The monitor is built with the application context, so it does not keep the passed context
    // alive.
    connectivityMonitor =
        connectivityMonitorFactory.build(
        context.getApplicationContext(), new ConnectivityListener(requestTracker));

    // Off the main thread the listener is added later by a post, so lifecycle events before that
    // post runs are missed. The connectivity monitor below is added at once.
    if (Util.isOnBackgroundThread()) {
      mainHandler.post(addSelfToLifecycle);
    } else {
      lifecycle.addListener(this);
    }
    lifecycle.addListener(connectivityMonitor);

    applyDefaultRequestOptions(glide.getImageContext().getDefaultRequestOptions());

    // This is paired with unregisterRequestManager in onDestroy.
    glide.registerRequestManager(this);
  }

  /** Applies a default set of {@link ImageOptions} to all loads started with this manager. */
  protected void applyDefaultRequestOptions(ImageOptions toApply) {
    // The defaults are copied, so changes made through this manager leave the ImageContext's
    // defaults untouched.
    requestOptions = toApply.copy().autoClone();
  }

  /** Resumes paused requests. */
  public void resumeRequests() {
    // Must be called on the main thread.
    Util.assertMainThread();
    requestTracker.resumeRequests();
  }

  /** Pauses in-progress requests. */
  public void pauseRequests() {
    Util.assertMainThread();
    requestTracker.pauseRequests();
  }

  /** Lifecycle callback that pauses requests and passes the event on to the tracked targets. */
  @Override
  public void onStop() {
    // Pausing clears running loads and keeps them in the tracker, so onStart runs them again with
    // a new fetch.
    pauseRequests();
    targetTracker.onStop();
  }

  /** Lifecycle callback that resumes requests and passes the event on to the tracked targets. */
  @Override
  public void onStart() {
    resumeRequests();
    targetTracker.onStart();
  }

  /** Lifecycle callback that cancels all requests and clears and recycles resources for all requests. */
  @Override
  public void onDestroy() {
    // Order: targets are notified and cleared, then requests, then listeners. The pending post is
    // removed last so a late addSelfToLifecycle cannot re-register a destroyed manager.
    targetTracker.onDestroy();
    // Each tracked target has its request cleared and is detached from it.
    for (com.bumptech.glide.request.target.Target<?> target : targetTracker.getAll()) {
      clear((Target<?>) target);
    }
    targetTracker.clear();

    // Also clears requests that are still tracked here but whose targets were not tracked.
    requestTracker.clearRequests();
    lifecycle.removeListener(this);
    lifecycle.removeListener(connectivityMonitor);
    mainHandler.removeCallbacks(addSelfToLifecycle);

    // Also removes the manager from the loader's owner map, so a later with() builds a new one.
    glide.unregisterRequestManager(this);
  }

  /** Performs {@link #as(Class)} with {@link Bitmap}. */
  public ImageRequestBuilder<Bitmap> asBitmap() {
    // The decode type is only recorded. fetch() decides between Bitmap and Drawable from the
    // resource class.
    return as(Bitmap.class).apply(DECODE_TYPE_BITMAP);
  }

  /** Performs {@link #as(Class)} with {@link Drawable}. */
  public ImageRequestBuilder<Drawable> asDrawable() {
    return as(Drawable.class);
  }

  /** Equivalent to calling {@link #asDrawable()} and then {@link ImageRequestBuilder#load(String)}. */
  public ImageRequestBuilder<Drawable> load(String string) {
    return asDrawable().load(string);
  }

  public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
    // A new builder on each call. Each one starts from this manager's defaults.
    return new ImageRequestBuilder<>(glide, this, resourceType, context);
  }

  /** Clears the {@link Target} and recycles any resources that were loaded for the given target. */
  public void clear(final Target<?> target) {
    // A null target is ignored.
    if (target == null) {
      return;
    }
    // Off the main thread, the clear is re-posted to the main thread, so it happens after this
    // call returns.
    if (Util.isOnMainThread()) {
      // On the main thread the clear happens before this call returns.
      untrackOrDelete(target);
    } else {
      mainHandler.post(
          new Runnable() {
            @Override
            public void run() {
              clear(target);
            }
          });
    }
  }

  private void untrackOrDelete(Target<?> target) {
    boolean isOwnedByUs = untrack(target);
    // A target that no manager tracks still has its request cleared here.
    if (!isOwnedByUs && !glide.removeFromManagers(target) && target.getRequest() != null) {
      ImageRequest request = target.getRequest();
      // The target is detached before its request is cleared.
      target.setRequest(null);
      request.clear();
    }
  }

  /**
   * Returns false only when this manager's tracker does not hold the target's request. A target
   * with no request counts as already handled.
   */
  boolean untrack(Target<?> target) {
    ImageRequest request = target.getRequest();
    // If the Target doesn't have a request, it's already been cleared.
    if (request == null) {
      return true;
    }

    // False when this tracker does not hold the request. The target then stays attached to it.
    if (requestTracker.clearAndRemove(request)) {
      targetTracker.untrack(target);
      target.setRequest(null);
      return true;
    } else {
      return false;
    }
  }

  void track(Target<?> target, ImageRequest request) {
    // The target is tracked before its request starts, so lifecycle events reach it from the first
    // load.
    targetTracker.track(target);
    requestTracker.runRequest(request);
  }

  ImageOptions getDefaultRequestOptions() {
    // Auto-clone, so callers get copies when they change it and never alter these defaults.
    return requestOptions;
  }

  <T> TransitionOptions<?, T> getTransitionOptionsFor(Class<T> transcodeClass) {
    // The class is not used: every resource class gets the same default transition options.
    return glide.getImageContext().getDefaultTransitionOptions(transcodeClass);
  }

  @Override
  public String toString() {
    return super.toString() + "{tracker=" + requestTracker + ", treeNode=" + treeNode + "}";
  }
}
