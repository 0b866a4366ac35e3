/*
 * Has two layers. The read methods return raw numbers straight from Android APIs, and PerfSampler
 * uses them. The get…Raw methods gather metrics into a JSON object string, where each key maps to
 * a {supported, available, value} object built by metric. A consumer can therefore tell an API
 * this OS version lacks apart from a read that failed. Failures inside the reads are logged and
 * recorded as unavailable rather than thrown.
 */
package com.talvavia.snake.performance;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads raw performance, OS and battery metrics and reports them as JSON. */
public final class PerformanceHelper {
  private static final String TAG = "PerformanceHelper";

  private PerformanceHelper() {}

  public static String getProcessCpuRaw() {
    JSONObject raw = new JSONObject();
    try {
      // raw.put is called directly here, so its JSONException falls into the same catch as a
      // failed read.
      raw.put("processCpuTimeMilliseconds", metric(true, true, readProcessCpuTimeMillis()));
    } catch (Exception e) {
      Log.e(TAG, "getElapsedCpuTime failed", e);
      put(raw, "processCpuTimeMilliseconds", metric(true, false, null));
    }
    try {
      raw.put("monotonicElapsedMilliseconds", metric(true, true, readMonotonicMillis()));
    } catch (Exception e) {
      Log.e(TAG, "elapsedRealtime failed", e);
      put(raw, "monotonicElapsedMilliseconds", metric(true, false, null));
    }
    return raw.toString();
  }

  public static String getProcessMemoryRaw() {
    JSONObject raw = new JSONObject();
    try {
      put(raw, "processMemoryBytes", metric(true, true, readProcessMemoryBytes()));
    } catch (Exception e) {
      Log.e(TAG, "getTotalPss failed", e);
      put(raw, "processMemoryBytes", metric(true, false, null));
    }
    return raw.toString();
  }

  public static String getOsContextRaw(Context context) {
    JSONObject raw = new JSONObject();
    // A null context leads to unavailable entries instead of an exception.
    PowerManager powerManager =
        context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);

    // The thermal status API exists from Android 10 (Q), so older versions report supported as
    // false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (powerManager == null) {
        put(raw, "thermalState", metric(true, false, null));
      } else {
        try {
          put(
              raw,
              "thermalState",
              metric(true, true, powerManager.getCurrentThermalStatus()));
        } catch (Exception e) {
          Log.e(TAG, "getCurrentThermalStatus failed", e);
          put(raw, "thermalState", metric(true, false, null));
        }
      }
    } else {
      put(raw, "thermalState", metric(false, false, null));
    }

    if (powerManager == null) {
      put(raw, "powerSaveMode", metric(true, false, null));
    } else {
      try {
        put(raw, "powerSaveMode", metric(true, true, powerManager.isPowerSaveMode()));
      } catch (Exception e) {
        Log.e(TAG, "isPowerSaveMode failed", e);
        put(raw, "powerSaveMode", metric(true, false, null));
      }
    }
    return raw.toString();
  }

  public static String getBatteryRaw(Context context) {
    JSONObject raw = new JSONObject();
    BatteryManager batteryManager =
        context == null
            ? null
            : (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    Intent sticky = null;
    try {
      // Registering a null receiver only returns the current sticky ACTION_BATTERY_CHANGED intent,
      // without subscribing.
      sticky =
          context == null
              ? null
              : context.registerReceiver(
                  null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    } catch (Exception e) {
      Log.e(TAG, "battery state intent failed", e);
    }

    if (sticky == null) {
      put(raw, "batteryLevelPercent", metric(true, false, null));
    } else {
      int level = sticky.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = sticky.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      // A missing extra defaults to -1, which makes the entry invalid. For example, a level of 45
      // with a scale of 100 gives 45.0, and a level of 3 with a scale of 5 gives 60.0.
      boolean valid = level >= 0 && scale > 0;
      put(
          raw,
          "batteryLevelPercent",
          metric(true, valid, valid ? level * 100D / scale : null));
    }

    if (sticky == null) {
      put(raw, "batteryState", metric(true, false, null));
    } else {
      // Reports the raw BatteryManager status constant; when the extra is missing it reports
      // BATTERY_STATUS_UNKNOWN, still marked available.
      put(
          raw,
          "batteryState",
          metric(
              true,
              true,
              sticky.getIntExtra(
                  BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)));
    }

    if (batteryManager == null) {
      put(raw, "charging", metric(true, false, null));
    } else {
      try {
        put(raw, "charging", metric(true, true, batteryManager.isCharging()));
      } catch (Exception e) {
        Log.e(TAG, "isCharging failed", e);
        put(raw, "charging", metric(true, false, null));
      }
    }
    return raw.toString();
  }

  public static long readProcessCpuTimeMillis() {
    return android.os.Process.getElapsedCpuTime();
  }

  public static long readMonotonicMillis() {
    // elapsedRealtime keeps counting during deep sleep and never goes backwards.
    return SystemClock.elapsedRealtime();
  }

  public static long readProcessMemoryBytes() {
    Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
    Debug.getMemoryInfo(memoryInfo);
    // Total PSS is reported in kilobytes, so 250000 kB becomes 256000000 bytes.
    return memoryInfo.getTotalPss() * 1024L;
  }

  public static long readSystemAvailableMemoryBytes(Context context) {
    ActivityManager activityManager =
        context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager == null) {
      // Returns -1 without the service, and PerfSampler treats that as unavailable.
      return -1L;
    }
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo.availMem;
  }

  private static JSONObject metric(boolean supported, boolean available, Object value) {
    JSONObject item = new JSONObject();
    put(item, "supported", supported);
    // Both available and value depend on all three conditions. For example, metric(true, true,
    // null) gives available false and a JSON null value.
    put(item, "available", supported && available && value != null);
    put(item, "value", supported && available && value != null ? value : JSONObject.NULL);
    return item;
  }

  /**
   * Catching JSONException here keeps one bad field, such as a NaN double, from stopping the whole
   * report.
   */
  private static void put(JSONObject raw, String key, Object value) {
    try {
      raw.put(key, value);
    } catch (JSONException e) {
      Log.e(TAG, "JSON field failed: " + key, e);
    }
  }
}
