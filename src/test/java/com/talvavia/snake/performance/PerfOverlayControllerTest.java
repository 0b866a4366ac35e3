/*
 * Checks the performance overlay. setVisible adds a single PerfOverlayView over the content and
 * samples into a new CSV under the app's external perf directory. Taps and drags on the view
 * change its display mode and position, both saved in the wp_perf_overlay preferences.
 * computeCpuPercent is checked with worked numbers.
 */
package com.talvavia.snake.performance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talvavia.snake.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerfOverlayControllerTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the session's CSV, the newest, holds the given number of lines. */
    private static List<String> awaitSession(File perf, int lines) throws Exception {
        // Up to 200 rounds with a 10 ms sleep each; every tenth round also moves the looper 500 ms
        // so timed samples come due, while the others run only what is queued.
        for (int i = 0; i < 200; i++) {
            String[] names = perf.list();
            Arrays.sort(names);
            // Names sort by their timestamp, so the last is the newest; until the session's own
            // file appears, the newest is a pre-made perf_2020 file and is passed over.
            File newest = new File(perf, names[names.length - 1]);
            List<String> written = Files.readAllLines(newest.toPath(), StandardCharsets.UTF_8);
            if (!newest.getName().startsWith("perf_2020") && written.size() >= lines) {
                return written;
            }
            Thread.sleep(10);
            idle(i % 10 == 9 ? 500 : 0);
        }
        throw new AssertionError("no rows in " + perf);
    }

    @Test
    public void visibleOverlaySamplesIntoACsvUntilHidden() throws Exception {
        UnityHost host = new UnityHost();
        File perf = new File(host.activity.getExternalFilesDir(null), "perf");
        assertTrue(perf.mkdirs());
        for (int i = 0; i < 6; i++) {
            // Six old files, perf_20200100_000000.csv to perf_20200105_000000.csv, show how many
            // old sessions survive a new one.
            assertTrue(new File(perf, "perf_2020010" + i + "_000000.csv").createNewFile());
        }

        PerfOverlayController.setVisible(host.activity, true);
        // The second call adds no second view: the content holds the player and one overlay.
        PerfOverlayController.setVisible(host.activity, true);
        assertTrue(PerfOverlayController.isVisible());
        FrameLayout content = host.activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof PerfOverlayView);

        List<String> rows = awaitSession(perf, 3);
        String[] names = perf.list();
        Arrays.sort(names);
        // Five files remain: the two oldest were removed, leaving 0102 to 0105 and the new
        // session's file.
        assertEquals(5, names.length);
        assertEquals("perf_20200102_000000.csv", names[0]);
        assertEquals("timestamp,cpu_percent,mem_bytes,avail_bytes,cpu_peak_percent,mem_peak_bytes", rows.get(0));
        assertEquals(6, rows.get(1).split(",", -1).length);
        // The first sample has no earlier CPU time to compare with, so cpu_percent is empty; the
        // second has a value.
        assertTrue(rows.get(1).split(",", -1)[1].isEmpty());
        assertFalse(rows.get(2).split(",", -1)[1].isEmpty());

        PerfOverlayController.setVisible(host.activity, false);
        assertFalse(PerfOverlayController.isVisible());
        assertEquals(1, content.getChildCount());
    }

    private static void touch(PerfOverlayView overlay, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // idle(0) runs whatever the event posted, without moving the clock.
        idle(0);
    }

    /**
     * Down, move and up at the same x, starting 300 px down and shifted by dy.
     */
    private static void drag(PerfOverlayView overlay, float dy) {
        touch(overlay, MotionEvent.ACTION_DOWN, 5, 300);
        touch(overlay, MotionEvent.ACTION_MOVE, 5, 300 + dy);
        touch(overlay, MotionEvent.ACTION_UP, 5, 300 + dy);
    }

    @Test
    public void tapsCycleTheModesAndDragsMoveTheOrigin() {
        UnityHost host = new UnityHost();
        PerfOverlayController.setVisible(host.activity, true);
        idle(0);
        FrameLayout content = host.activity.findViewById(android.R.id.content);
        PerfOverlayView overlay = (PerfOverlayView) content.getChildAt(1);
        SharedPreferences prefs = host.activity.getSharedPreferences("wp_perf_overlay", Context.MODE_PRIVATE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        // With no saved origin the overlay starts centred across the content.
        int centredLeft = (content.getWidth() - overlay.getWidth()) / 2;
        assertEquals(centredLeft, params.leftMargin);
        assertTrue(overlay.getText().toString().startsWith("CPU "));

        // A tap is down and up at one point; each tap moves display_mode on by one, 0 to 1 to 2
        // and back to 0, and saves it.
        touch(overlay, MotionEvent.ACTION_DOWN, 5, 5);
        touch(overlay, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(1, prefs.getInt("display_mode", -1));
        assertFalse(overlay.getText().toString().startsWith("CPU "));
        touch(overlay, MotionEvent.ACTION_DOWN, 5, 5);
        touch(overlay, MotionEvent.ACTION_UP, 5, 5);
        // Mode 2 shows no text and a square view.
        assertEquals("", overlay.getText().toString());
        assertEquals(params.width, params.height);
        touch(overlay, MotionEvent.ACTION_DOWN, 5, 5);
        touch(overlay, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0, prefs.getInt("display_mode", -1));

        drag(overlay, 100);
        // The top margin moved by the drag's 100 px, and the origin was saved with the current
        // left margin.
        assertEquals(100, params.topMargin);
        assertTrue(prefs.getBoolean("has_custom_origin", false));
        assertEquals(100, prefs.getInt("origin_top", -1));
        assertEquals(params.leftMargin, prefs.getInt("origin_left", -1));

        drag(overlay, -90);
        // The second drag would leave the top at 10 px, yet the margin is 0 and the saved origin
        // is cleared.
        assertFalse(prefs.getBoolean("has_custom_origin", true));
        assertEquals(0, params.topMargin);
        PerfOverlayController.setVisible(host.activity, false);
    }

    @Test
    public void cpuPercentIsCpuTimeOverWallTime() {
        // CPU time 1000 to 1150 over wall time 5000 to 6000 gives 150 / 1000 = 15 %; a zero wall
        // span or CPU time going backwards gives -1.
        assertEquals(15.0, PerfSampler.computeCpuPercent(1000, 1150, 5000, 6000), 0);
        assertEquals(-1.0, PerfSampler.computeCpuPercent(0, 10, 100, 100), 0);
        assertEquals(-1.0, PerfSampler.computeCpuPercent(10, 0, 0, 100), 0);
    }
}
