/*
 * Exercises synchronous calls that read device and app facts: OS language and region, SIM region,
 * device id, version code, SoC identity and vibration. Each test builds its own host and sets
 * state before calling, through Robolectric qualifiers, Settings.Secure, ShadowBuild and shadow
 * system services. The answers must therefore be read at call time, except the device id, which is
 * kept once a valid one has been seen.
 */
package com.talvavia.snake.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvavia.snake.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UnitySyncCallDispatcherTest {

    /**
     * Setting qualifiers changes the configuration locale before the call, so one host can be
     * asked about several locales in turn.
     */
    private static String languageFor(UnityHost host, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return host.sync("getOsLanguage", null);
    }

    @Test
    public void languageAndRegionFollowTheSystemLocale() {
        UnityHost host = new UnityHost();
        assertEquals("zh-Hant", languageFor(host, "b+zh+Hant+TW"));
        // Without a script tag the region decides: HK must give zh-Hant, SG must give zh-Hans, and
        // plain en gets no suffix.
        assertEquals("zh-Hant", languageFor(host, "zh-rHK"));
        assertEquals("zh-Hans", languageFor(host, "zh-rSG"));
        assertEquals("en", languageFor(host, "en-rUS"));
        assertEquals("US", host.sync("getOsRegion", null));
        RuntimeEnvironment.setQualifiers("b+es+419");
        // A numeric region rather than a two-letter country gives an empty string.
        assertEquals("", host.sync("getOsRegion", null));

        assertEquals("", host.sync("getSimRegion", null));
        // The SIM country is upper-cased, so tw becomes TW; with no SIM country set the answer is
        // empty.
        shadowOf(host.activity.getSystemService(TelephonyManager.class)).setSimCountryIso("tw");
        assertEquals("TW", host.sync("getSimRegion", null));
    }

    @Test
    public void deviceIdIsKeptOnceItHas16Characters() {
        UnityHost host = new UnityHost();
        // An ID shorter than 16 characters is returned but not kept. The first 16-character ID is
        // kept, so the later change of ANDROID_ID is ignored.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "short");
        assertEquals("short", host.sync("getDeviceId", null));
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("0123456789abcdef", host.sync("getDeviceId", null));
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba9876543210");
        assertEquals("0123456789abcdef", host.sync("getDeviceId", null));
    }

    @Test
    public void unusableAndroidIdsAreReplacedByARandomId() {
        UnityHost host = new UnityHost();
        // This ID is rejected. The replacement is 16 characters long and stays the same on the
        // second call.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String id = host.sync("getDeviceId", null);
        assertEquals(16, id.length());
        assertNotEquals("9774d56d682e549c", id);
        assertEquals(id, host.sync("getDeviceId", null));
    }

    @Test
    public void appAndSocIdentity() throws Exception {
        UnityHost host = new UnityHost();
        assertEquals("1", host.sync("getVersionCode", null));

        // Before the Build SoC fields are set, the reading is unavailable with a null value but
        // still names its source.
        JSONObject unknown = new JSONObject(host.sync("getSocIdentityRaw", null));
        assertFalse(unknown.getBoolean("available"));
        assertTrue(unknown.isNull("value"));
        assertEquals("android_build_soc_model", unknown.getString("source"));

        // Surrounding spaces are trimmed, so " SM8150 " is reported as SM8150, and fallback false
        // shows the Build field itself was used.
        ShadowBuild.setSystemOnChipModel(" SM8150 ");
        ShadowBuild.setSystemOnChipManufacturer("QTI");
        JSONObject soc = new JSONObject(host.sync("getSocIdentityRaw", null));
        assertTrue(soc.getBoolean("available"));
        assertFalse(soc.getBoolean("fallback"));
        assertEquals("SM8150", soc.getString("value"));
        assertEquals("QTI", soc.getString("manufacturer"));
    }

    @Test
    public void vibrateTakesADurationInMilliseconds() {
        UnityHost host = new UnityHost();
        Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A duration that is not a number returns an empty string and does not start the vibrator.
        assertEquals("", host.sync("vibrate", "fifty"));
        assertFalse(shadowOf(vibrator).isVibrating());
        host.sync("vibrate", "50");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }
}
