/*
 * Checks the raw performance readings that the native side hands to Unity as JSON strings through
 * the host's synchronous calls: process CPU time and memory, the OS thermal and power-save state,
 * and the battery. Each reading holds one object per metric, with flags such as available or
 * supported and a value, so the tests parse the reply and look up one metric by key. Robolectric
 * shadows of PowerManager and BatteryManager, and sticky ACTION_BATTERY_CHANGED broadcasts, set
 * the device state before each read.
 */
package com.talvavia.snake.performance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.talvavia.snake.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceHelperTest {

    /**
     * Runs one synchronous call with no argument and picks out a single metric object; a missing
     * key throws a JSONException, which fails the test.
     */
    private static JSONObject metric(UnityHost host, String uri, String key) throws Exception {
        return new JSONObject(host.sync(uri, null)).getJSONObject(key);
    }

    @Test
    public void processAndOsMetricsAreReported() throws Exception {
        UnityHost host = new UnityHost();
        JSONObject cpu = new JSONObject(host.sync("getProcessCpuRaw", null));
        assertTrue(cpu.getJSONObject("processCpuTimeMilliseconds").getBoolean("available"));
        assertTrue(cpu.getJSONObject("monotonicElapsedMilliseconds").getLong("value") >= 0);
        JSONObject memory = metric(host, "getProcessMemoryRaw", "processMemoryBytes");
        assertTrue(memory.getBoolean("supported"));
        // The test requires the byte count to be a whole multiple of 1024, so 2048 passes and 2050
        // fails.
        assertEquals(0, memory.getLong("value") % 1024);

        // The shadows change the activity's PowerManager only after the first reads, so
        // getOsContextRaw must query it at call time to see SEVERE and power-save mode.
        shadowOf(host.activity.getSystemService(PowerManager.class)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        shadowOf(host.activity.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        JSONObject os = new JSONObject(host.sync("getOsContextRaw", null));
        assertEquals(PowerManager.THERMAL_STATUS_SEVERE, os.getJSONObject("thermalState").getInt("value"));
        assertTrue(os.getJSONObject("powerSaveMode").getBoolean("value"));
    }

    @Test
    public void batteryIsReadFromTheStickyBatteryIntent() throws Exception {
        UnityHost host = new UnityHost();
        // With no sticky battery intent yet, both readings are unavailable rather than zero.
        JSONObject none = new JSONObject(host.sync("getBatteryRaw", null));
        assertFalse(none.getJSONObject("batteryLevelPercent").getBoolean("available"));
        assertFalse(none.getJSONObject("batteryState").getBoolean("available"));

        shadowOf(host.activity.getSystemService(BatteryManager.class)).setIsCharging(true);
        host.activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        JSONObject battery = new JSONObject(host.sync("getBatteryRaw", null));
        // The level is scaled by the extras: 90 of a scale of 200 gives 90 * 100 / 200 = 45.0
        // percent, not 90.
        assertEquals(45.0, battery.getJSONObject("batteryLevelPercent").getDouble("value"), 0);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, battery.getJSONObject("batteryState").getInt("value"));
        assertTrue(battery.getJSONObject("charging").getBoolean("value"));

        // This sticky broadcast replaces the first one. Without a scale the level cannot become a
        // percent, so it is reported unavailable with a null value, and a missing status reads as
        // BATTERY_STATUS_UNKNOWN.
        host.activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90));
        JSONObject noScale = metric(host, "getBatteryRaw", "batteryLevelPercent");
        assertFalse(noScale.getBoolean("available"));
        assertTrue(noScale.isNull("value"));
        assertEquals(BatteryManager.BATTERY_STATUS_UNKNOWN, metric(host, "getBatteryRaw", "batteryState").getInt("value"));
    }
}
