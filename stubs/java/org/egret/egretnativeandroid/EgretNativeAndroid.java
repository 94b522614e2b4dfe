package org.egret.egretnativeandroid;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret native runtime (org.egret.egretnativeandroid), a plain engine host: no
 * game script runs. Its root view shows the game URL it was given; it keeps the interfaces the app
 * registers and the messages the app sends to the game, and lets the game's side call a registered
 * interface by name ({@link #callFromGame}).
 */
public class EgretNativeAndroid {

    /** The runtime settings the app fills in before initialize. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new LinkedHashMap<>();
    private final List<String[]> messagesToGame = new ArrayList<>();
    private FrameLayout root;
    private String url;
    private boolean paused;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in draws with plain views, so every device qualifies. */
    public boolean checkGlEsVersion() {
        return true;
    }

    /** Loads the game at url: the root view shows the URL. */
    public boolean initialize(String url) {
        this.url = url;
        paused = false;
        TextView text = new TextView(activity);
        text.setText(url);
        text.setGravity(Gravity.CENTER);
        root = new FrameLayout(activity);
        root.addView(text);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    /** Registers the handler the game calls under name; a later one under the same name replaces it. */
    public void setExternalInterface(String name, INativePlayer.INativeInterface handler) {
        interfaces.put(name, handler);
    }

    /** Sends a message to the game: kept in order, as {name, message}. */
    public void callExternalInterface(String name, String message) {
        messagesToGame.add(new String[]{name, message});
    }

    /** No game loop runs here: it only notes that the game stands still until the next initialize. */
    public void pause() {
        paused = true;
    }

    /** Ends the game: the bridge is gone and the view is emptied. */
    public void exitGame() {
        interfaces.clear();
        if (root != null) {
            root.removeAllViews();
        }
    }

    // ---- the game's side ----

    /** Calls the interface registered under name, as the game's script would; false if none is. */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface handler = interfaces.get(name);
        if (handler == null) {
            return false;
        }
        handler.callback(message);
        return true;
    }

    /** The messages sent to the game so far, each {name, message}, oldest first. */
    public List<String[]> getMessagesToGame() {
        return messagesToGame;
    }

    /** True after pause, until initialize loads a game again. */
    public boolean isPaused() {
        return paused;
    }

    /** The URL given to initialize, or null before it. */
    public String getUrl() {
        return url;
    }
}
