// Stand-in for the Unity engine's player view, which cannot be had here. It is a plain FrameLayout
// that keeps whether it was left running and focused, and logs each message sent to Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    /**
     * The activity the newest player was created for, as the engine keeps it.
     */
    public static Activity currentActivity;

    private boolean running;
    private boolean windowFocused;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * No engine is here to take the message, so it is only logged.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + " " + message);
    }

    public void onResume() {
        // Only a flag changes here and in onPause; Unity's player resumes and pauses the engine
        // itself.
        running = true;
    }

    public void onPause() {
        running = false;
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isWindowFocused() {
        return windowFocused;
    }
}
