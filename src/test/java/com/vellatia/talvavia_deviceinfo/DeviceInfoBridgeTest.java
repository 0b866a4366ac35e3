/*
 * Tests the device info bridge, whose methods return country, time-zone offset, ids, model, OS
 * version, carrier and network facts, along with the static rules in DeviceHelper. The bridge is
 * called directly, while Robolectric shadows, the Locale and TimeZone defaults, Settings.Secure
 * and system properties set what it reads. setUp saves the default time zone, and tearDown
 * restores it and clears the proxy property, so these process-wide changes do not leak between
 * tests. The advertising id is read through a shadow of Google Play services installed on the
 * application.
 */
package com.vellatia.talvavia_deviceinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvavia.snake.UnityHost;
import com.talvavia.snake.google.ShadowGooglePlayServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class DeviceInfoBridgeTest {
    private UnityHost host;
    private final DeviceInfoBridge bridge = new DeviceInfoBridge();
    private TimeZone timeZone;

    @Before
    public void setUp() {
        timeZone = TimeZone.getDefault();
        host = new UnityHost();
        // DeviceHelper keeps the activity it found when it was first used; a new game binds it anew.
        new DeviceHelper();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        System.clearProperty("http.proxyHost");
    }

    /**
     * Sets the Wi-Fi network info to connected or disconnected. Availability is always true, and
     * connectivity follows the flag.
     */
    private void wifi(boolean connected) {
        shadowOf(host.activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void bridgeAnswersFromTheDevice() {
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("TW", bridge.CountryCode());
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Offsets are whole hours with the fraction dropped toward zero: Kolkata's +5:30 gives 5,
        // and St. John's standard -3:30 gives -3, not -4.
        assertEquals(5, bridge.TimeZone());
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
        assertEquals(-3, bridge.TimeZone());
        // The zone's ID is returned as is, not its offset.
        assertEquals("America/St_Johns", DeviceHelper.currentTimeZone());

        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", bridge.DeviceId());
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 5");
        // The model is the manufacturer and the model joined by a space.
        assertEquals("Google Pixel 5", bridge.DeviceModel());
        ShadowBuild.setVersionRelease("15");
        // The OS version joins the os.version property and the Android release with a space.
        assertEquals(System.getProperty("os.version") + " 15", bridge.OSTypeVersion());
        assertEquals(String.valueOf(DeviceHelper.checkForVPNConnectivity()), bridge.checkForVPNConnectivity());
        // Before the Play services shadow is installed, the advertising id is empty.
        assertEquals("", bridge.AdvertisingId());

        TelephonyManager telephony = host.activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperatorName("Chunghwa Telecom");
        shadowOf(telephony).setNetworkOperator("46692");
        wifi(true);
        // While Wi-Fi is connected, the carrier name and operator code come back empty; only once
        // Wi-Fi is off are the TelephonyManager values returned.
        assertEquals("", bridge.Carrier());
        assertEquals("", bridge.CurrentNetworkMCCInfo());
        wifi(false);
        assertEquals("Chunghwa Telecom", bridge.Carrier());
        assertEquals("46692", bridge.CurrentNetworkMCCInfo());
    }

    @Test
    public void advertisingIdComesFromGooglePlayServicesOnUnitysThread() throws Exception {
        String name = host.activity.getPackageName();
        // These assertions pin the manifest entries the advertising id depends on: the Play
        // services version meta-data and the AD_ID permission.
        assertEquals(12451000, host.activity.getPackageManager().getApplicationInfo(name, PackageManager.GET_META_DATA)
                .metaData.getInt("com.google.android.gms.version"));
        assertTrue(Arrays.asList(host.activity.getPackageManager().getPackageInfo(name, PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains("com.google.android.gms.permission.AD_ID"));
        ShadowGooglePlayServices.install(host.activity.getApplication());
        // The call is made through onUnityThread rather than from the test thread, and it must
        // return the shadow's id.
        assertEquals(ShadowGooglePlayServices.advertisingId, UnityHost.onUnityThread(bridge::AdvertisingId));
    }

    @Test
    public void deviceHelperRules() {
        boolean vpn = DeviceHelper.checkForVPNConnectivity();
        // The network label depends on the live VPN check, so the expected string is built from
        // it; with no VPN and no proxy the label is Without_NetHelper.
        assertEquals(vpn ? "VPN" : "Without_NetHelper", DeviceHelper.currentNetworkConfig());
        // Any http.proxyHost property, even an empty one, marks a proxy, turning the label into
        // Proxy or VPN&Proxy.
        System.setProperty("http.proxyHost", "");
        assertEquals(vpn ? "VPN&Proxy" : "Proxy", DeviceHelper.currentNetworkConfig());

        // The match is case-sensitive, and null gives false.
        assertTrue(DeviceHelper.isMoneyUser("Facebook Ads"));
        assertFalse(DeviceHelper.isMoneyUser("facebook ads"));
        assertFalse(DeviceHelper.isMoneyUser(null));

        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung SM-S918B");
        // A model that already starts with the manufacturer is not prefixed again: samsung with
        // samsung SM-S918B stays samsung SM-S918B.
        assertEquals("samsung SM-S918B", DeviceHelper.currentDeviceModel());

        assertFalse(DeviceHelper.isRooted());
        // The test-keys build tag alone is enough for isRooted to return true here.
        ShadowBuild.setTags("test-keys");
        assertTrue(DeviceHelper.isRooted());
    }
}
