/** Stand-in for the Egret native runtime (not the real engine): keeps the registered interfaces and what the game is sent; callFromGame plays the game's side. */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean immersiveMode;
        public boolean clearCache;
    }

    public final Config config = new Config();
    public final List<String> sent = new ArrayList<>();
    public String gameUrl;
    public boolean exited;

    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    /**
     * Always reports support, without checking the device's OpenGL ES version as the Egret runtime
     * does.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        gameUrl = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /**
     * Only records and logs the message; nothing delivers it to a game.
     */
    public void callExternalInterface(String name, String message) {
        sent.add(name + ":" + message);
        Log.d(TAG, "callExternalInterface " + name + ":" + message);
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void exitGame() {
        Log.d(TAG, "exitGame");
        exited = true;
    }

    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback != null) {
            callback.callback(message);
        }
    }
}
