package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret runtime's player interface (org.egret.runtime.launcherInterface): only the
 * callback type of the game bridge, which EgretNativeAndroid keeps by name.
 */
public interface INativePlayer {

    /** A native handler the game's script calls by name with one string. */
    interface INativeInterface {
        void callback(String message);
    }
}
