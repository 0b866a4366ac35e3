/*
 * Checks two behaviours of the launch activity through UnityHost: the splash image covering the
 * UnityPlayer until the game hides it, and the delayed restart of the player after each resume.
 */
package com.talvavia.snake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SnakeUnityPlayerActivityTest {

    @Test
    public void splashCoversThePlayerUntilHidden() {
        UnityHost host = new UnityHost();
        assertTrue(host.activity instanceof SnakeUnityPlayerActivity);
        assertSame(host.activity, UnityPlayer.currentActivity);
        UnityPlayer player = host.player();
        assertEquals(1, player.getChildCount());
        assertTrue(player.getChildAt(0) instanceof ImageView);
        assertNotNull(player.getChildAt(0).getBackground());

        // hideSplashView answers with an empty string and removes the ImageView; the second call
        // finds nothing to remove and changes nothing.
        assertEquals("", host.sync("hideSplashView", null));
        assertEquals(0, player.getChildCount());
        host.sync("hideSplashView", null);
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void resumeRunsThePlayerAgain30MsLater() {
        UnityHost host = new UnityHost();
        UnityPlayer player = host.player();
        // setup() has just resumed the activity, so the restart is still pending; the player
        // neither runs nor has focus until the looper's clock moves 30 ms.
        assertFalse(player.isRunning());
        assertFalse(player.isWindowFocused());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertTrue(player.isRunning());
        assertTrue(player.isWindowFocused());

        // A second resume within the 30 ms keeps one pending restart, 30 ms after the latest.
        host.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        host.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Timeline: resume at t, again at t+20, which moves the restart to t+50; at t+40 the
        // player is still stopped, and at t+50 it runs.
        assertFalse(player.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(player.isRunning());
    }
}
