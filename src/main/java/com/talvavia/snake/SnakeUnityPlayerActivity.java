/*
 * Hosts the game's Unity player. On create it lays a splash image over the player view until
 * hideSplashView removes it. Each resume briefly pauses and unfocuses the player before a delayed
 * restart. Activity results are passed on to ShareHelper, and every touch is reported to
 * DetectTouchUtils before normal dispatch.
 */
package com.talvavia.snake;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.unity3d.player.R;
import com.talvavia.snake.share.ShareHelper;

public class SnakeUnityPlayerActivity extends MessagingUnityPlayerActivity {

    private ImageView splashView;
    /**
     * Held as one instance so that removeCallbacks in onResume can find and drop an earlier
     * pending post of this same runnable.
     */
    private final Runnable resumePlayer = () -> {
        mUnityPlayer.onResume();
        mUnityPlayer.windowFocusChanged(true);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashView = new ImageView(this);
        splashView.setBackgroundResource(R.drawable.splash_talvavia_bg);
        // Added as a child of the player view, so it shows above the player until hideSplashView
        // removes it.
        mUnityPlayer.addView(splashView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is paused and unfocused first, then resumed by the delayed resumePlayer.
        // removeCallbacks keeps at most one resume pending if onResume fires again within the 30
        // ms.
        mUnityPlayer.onPause();
        mUnityPlayer.windowFocusChanged(false);
        mUnityPlayer.removeCallbacks(resumePlayer);
        mUnityPlayer.postDelayed(resumePlayer, 30);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void hideSplashView() {
        // Runs on the UI thread because views may only be changed there; the null check makes
        // every call after the first do nothing.
        runOnUiThread(() -> {
            if (splashView == null) return;
            mUnityPlayer.removeView(splashView);
            splashView = null;
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        DetectTouchUtils.activityOnTouch(this, "com.google.firebase.messaging", motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

}
