/*
 * Supplies two device identifiers as strings. getDeviceId returns an id cached in private
 * preferences, taken from the system ANDROID_ID or, when that is missing or a rejected fixed
 * value, from 16 characters of a random UUID. getSocIdentityRaw reports the chip identity as a
 * JSON string. It reads the SoC model and maker on Android 12 and later, and the hardware name on
 * older releases, with null fields when nothing usable is read.
 */
package com.talvavia.snake.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHelper {
    private static final String TAG = "DeviceHelper";
    private static final String PREFS_NAME = "snake_prefs";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cached = prefs.getString(KEY_DEVICE_ID, null);
        // Only a 16-character cached value is served; anything else, including a stored ANDROID_ID
        // of another length, falls through and is read and stored again on every call.
        if (cached != null && cached.length() == 16) {
            return cached;
        }

        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        // A fixed rejected id and an all-zero id are treated like a missing one and replaced.
        if (androidId == null || androidId.isEmpty() ||
                BAD_ANDROID_ID.equals(androidId) ||
                "0000000000000000".equals(androidId)) {
            // Keep the generated id at 16 chars so the cached value is reused
            androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }

        // apply writes asynchronously, so the id is returned at once, possibly before the
        // preference reaches disk.
        prefs.edit().putString(KEY_DEVICE_ID, androidId).apply();
        return androidId;
    }

    public static String getSocIdentityRaw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                return socIdentity(
                        true,
                        normalizeIdentity(Build.SOC_MODEL),
                        normalizeIdentity(Build.SOC_MANUFACTURER),
                        "android_build_soc_model",
                        false
                );
            } catch (Exception e) {
                // A read failure still yields the same JSON shape, with available false and value
                // null, so callers parse one format either way.
                Log.e(TAG, "[DeviceHelper.getSocIdentityRaw] Build.SOC_MODEL read failed", e);
                return socIdentity(
                        true,
                        null,
                        null,
                        "android_build_soc_model",
                        false
                );
            }
        }

        try {
            // Older releases have no SoC fields, so the hardware name is used, with fallback true
            // and no manufacturer.
            return socIdentity(
                    true,
                    normalizeIdentity(Build.HARDWARE),
                    null,
                    "android_build_hardware",
                    true
            );
        } catch (Exception e) {
            Log.e(TAG, "[DeviceHelper.getSocIdentityRaw] Build.HARDWARE read failed", e);
            return socIdentity(
                    true,
                    null,
                    null,
                    "android_build_hardware",
                    true
            );
        }
    }

    /**
     * Returns null for null, blank or any-case "unknown" input and otherwise the trimmed text; for
     * example "  Unknown " becomes null and "  abc " becomes "abc".
     */
    private static String normalizeIdentity(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty() || "unknown".equalsIgnoreCase(trimmed)) {
            return null;
        }
        return trimmed;
    }

    private static String socIdentity(
            boolean supported,
            String value,
            String manufacturer,
            String source,
            boolean fallback
    ) {
        JSONObject object = new JSONObject();
        // Every caller here passes supported as true, so available comes down to whether a
        // normalized value was read.
        boolean available = supported && value != null;
        put(object, "supported", supported);
        put(object, "available", available);
        put(object, "source", source);
        put(object, "fallback", fallback);
        put(object, "value", available ? value : JSONObject.NULL);
        put(object, "manufacturer", manufacturer == null ? JSONObject.NULL : manufacturer);
        return object.toString();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // A failed field is logged and left out, while the other fields are still written.
            Log.e(TAG, "[DeviceHelper.put] JSON field failed: " + key, e);
        }
    }
}
