package com.xy.common.xysdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs. with(...) hands out the request manager (ImageRequestManager) of an activity,
 * which follows the activity's start, stop and destroy, or of the application for other contexts.
 * Images are fetched and decoded on a worker thread.
 */
public class ImageLoader {
    /**
     * Made by the first call to with() and reused by every later call.
     */
    private static ImageLoader instance;

    private final ImageContext imageContext = new ImageContext();
    private final BitmapPool bitmapPool = new BitmapPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ImageRequestManager> managers = new ArrayList<>();
    /**
     * Holds one manager per owner: an activity, or the application context for every other
     * context.
     */
    private final Map<Context, ImageRequestManager> managerOf = new WeakHashMap<>();
    private static final RequestManagerTreeNode NO_DESCENDANTS = new RequestManagerTreeNode() {
        @Override
        public Set<RequestManager> getDescendants() {
            return Collections.emptySet();
        }
    };
    private final ConnectivityMonitorFactory connectivityMonitorFactory = new ConnectivityMonitorFactory() {
        @Override
        public ConnectivityMonitor build(Context context, ConnectivityMonitor.ConnectivityListener listener) {
            return new NetworkMonitor(context, listener);
        }
    };

    public static ImageRequestManager with(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        // A context that is not itself an Activity, such as a service or a wrapper around an
        // activity, shares the application's manager.
        Context owner = context instanceof Activity ? context : context.getApplicationContext();
        ImageRequestManager manager = instance.managerOf.get(owner);
        if (manager == null) {
            // The manager is registered here once, so a second with() for the same owner returns
            // the same manager.
            manager = new ImageRequestManager(instance, new OwnerLifecycle(owner), NO_DESCENDANTS, owner);
            instance.managerOf.put(owner, manager);
        }
        return manager;
    }

    public static ImageRequestManager withContext(Context context) {
        return with(context);
    }

    public static ImageRequestManager withActivity(Activity activity) {
        return with(activity);
    }

    public ConnectivityMonitorFactory getConnectivityMonitorFactory() {
        return connectivityMonitorFactory;
    }

    public ImageContext getImageContext() {
        return imageContext;
    }

    BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    void execute(Runnable work) {
        executor.execute(work);
    }

    void postToMain(Runnable work) {
        mainHandler.post(work);
    }

    public void registerRequestManager(ImageRequestManager manager) {
        managers.add(manager);
    }

    public void unregisterRequestManager(ImageRequestManager manager) {
        managers.remove(manager);
        // Also drops the map entry, so the next with() for that owner builds a fresh manager.
        managerOf.values().remove(manager);
    }

    /** True when one of the managers tracked the target's load and has now cleared it. */
    public boolean removeFromManagers(Target<?> target) {
        // Walks a copy, so a target callback run during untrack can register or unregister
        // managers without breaking the loop.
        for (ImageRequestManager manager : new ArrayList<>(managers)) {
            if (manager.untrack(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lifecycle of an activity (started until it stops, destroyed with it) or, for the
     * application, one that is always started.
     */
    private static final class OwnerLifecycle implements Lifecycle, Application.ActivityLifecycleCallbacks {
        private final Context owner;
        private final Set<LifecycleListener> listeners = new LinkedHashSet<>();
        /**
         * Starts out started. The application context never gets activity callbacks, so its
         * lifecycle stays started and is never destroyed.
         */
        private boolean started = true;
        private boolean destroyed;

        OwnerLifecycle(Context owner) {
            this.owner = owner;
            if (owner instanceof Activity) {
                Activity activity = (Activity) owner;
                // An activity that is already destroyed makes every listener added later get
                // onDestroy at once.
                destroyed = activity.isDestroyed();
                activity.getApplication().registerActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void addListener(LifecycleListener listener) {
            listeners.add(listener);
            // A new listener is told the current state at once. Destroyed takes precedence over
            // started.
            if (destroyed) {
                listener.onDestroy();
            } else if (started) {
                listener.onStart();
            } else {
                listener.onStop();
            }
        }

        @Override
        public void removeListener(LifecycleListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == owner) {
                started = true;
                // Notifies a copy, so a listener may add or remove listeners from inside its
                // callback.
                for (LifecycleListener listener : new ArrayList<>(listeners)) {
                    listener.onStart();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == owner) {
                started = false;
                for (LifecycleListener listener : new ArrayList<>(listeners)) {
                    listener.onStop();
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == owner) {
                destroyed = true;
                // Unregistered before listeners run, so no further callbacks reach this lifecycle
                // after destroy.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                for (LifecycleListener listener : new ArrayList<>(listeners)) {
                    listener.onDestroy();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /** Tells the listener when the device goes on or off line, while its manager is started. */
    private static final class NetworkMonitor extends BroadcastReceiver implements ConnectivityMonitor {
        private final Context context;
        private final ConnectivityMonitor.ConnectivityListener listener;
        /**
         * The last state seen. Each broadcast is compared with it, so the listener hears only real
         * changes.
         */
        private boolean connected;
        private boolean registered;

        NetworkMonitor(Context context, ConnectivityMonitor.ConnectivityListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onStart() {
            if (!registered) {
                // Re-read at each start, so changes made while stopped are not reported. The
                // sticky connectivity broadcast that arrives right after registering then matches
                // and is dropped.
                connected = isConnected();
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // The export flag exists from API 33 on. Not exported means other apps cannot send
                // to this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(this, filter);
                }
                registered = true;
            }
        }

        @Override
        public void onStop() {
            // Guards against unregistering twice, which makes Context.unregisterReceiver throw.
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an on/off change is passed on. A switch between two connected networks is not.
            boolean was = connected;
            connected = isConnected();
            if (was != connected) {
                listener.onConnectivityChanged(connected);
            }
        }

        private boolean isConnected() {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
