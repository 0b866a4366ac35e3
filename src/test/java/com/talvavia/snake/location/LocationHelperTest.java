/*
 * Drives the location calls through UnityHost. openLocation asks for fine and coarse location
 * through UserPermissionFragment when not yet granted, looks up a last known position and replies
 * asynchronously. getLocationPos and isLocationSupported answer synchronously from the kept fix
 * and the permission state. The LocationManager shadow supplies providers and fixes, and answer()
 * plays the system's permission dialog.
 */
package com.talvavia.snake.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.talvavia.snake.UnityHost;
import com.talvavia.snake.unity.permission.UserPermissionFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private static final String[] LOCATION =
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private UnityHost host;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        // The last fix is kept for the process; each test starts as a fresh game would.
        ReflectionHelpers.setStaticField(LocationHelper.class, "sLocation", null);
        host = new UnityHost();
        locationManager = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Answers the pending permission request as the system would. */
    private void answer(int result) {
        // Idling commits the fragment and starts its permission request, which Robolectric records
        // as an activity started for result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(host.activity).getNextStartedActivityForResult();
        assertNotNull("permission was not asked", asked);
        assertArrayEquals(LOCATION, asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting comes before the result, so checks made while the result is handled see the
            // permission.
            shadowOf(host.activity.getApplication()).grantPermissions(LOCATION);
        }
        // The result carries both names with the same value for each, as the system's permission
        // activity returns them.
        shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, LOCATION)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
    }

    private void enable(String provider, double longitude) {
        shadowOf(locationManager).setProviderEnabled(provider, true);
        Location location = new Location(provider);
        location.setLongitude(longitude);
        // Every fix has latitude 25.0; the longitude tells the providers apart, 3 for GPS and
        // 121.5 for network here.
        location.setLatitude(25.0);
        shadowOf(locationManager).setLastKnownLocation(provider, location);
    }

    private double longitude() throws Exception {
        return new JSONObject(host.sync("getLocationPos", null)).getDouble("longitude");
    }

    @Test
    public void grantedPermissionLeadsToTheLookupNetworkFirst() throws Exception {
        enable(LocationManager.GPS_PROVIDER, 3);
        enable(LocationManager.NETWORK_PROVIDER, 121.5);
        // Before permission is granted isLocationSupported says "false", even with both providers
        // on.
        assertEquals("false", host.sync("isLocationSupported", null));

        // The async call returns "" at once; the answer comes later as the reply with reqId 3.
        assertEquals("", host.call("openLocation", 1, 3, null));
        answer(PackageManager.PERMISSION_GRANTED);

        JSONObject reply = host.reply();
        assertEquals(3, reply.getLong("reqId"));
        assertEquals(200, reply.getInt("code"));
        assertEquals("true", host.sync("isLocationSupported", null));
        JSONObject pos = new JSONObject(host.sync("getLocationPos", null));
        // Both providers had a fix, and the network one, 121.5, was taken.
        assertEquals(121.5, pos.getDouble("longitude"), 0);
        assertEquals(25.0, pos.getDouble("latitude"), 0);
        // Once the result is handled the fragment has removed itself.
        assertNull(host.activity.getFragmentManager().findFragmentByTag(UserPermissionFragment.TAG));
    }

    @Test
    public void eachDenialIsAnswered501WithoutALookup() throws Exception {
        // Rationale is on only for fine location, so each denied permission gets its own reply.
        // Fine gives "permission denied", and coarse, with no rationale, gives 501 "permission
        // denied and don't askAgain".
        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        enable(LocationManager.GPS_PROVIDER, 3);

        host.call("openLocation", 1, 4, null);
        answer(PackageManager.PERMISSION_DENIED);

        assertEquals("permission denied", host.reply().getString("msg"));
        JSONObject dontAskAgain = host.reply();
        assertEquals(501, dontAskAgain.getInt("code"));
        assertEquals("permission denied and don't askAgain", dontAskAgain.getString("msg"));
        // No lookup ran, so the position is still the default of zeros.
        assertEquals(new JSONObject().put("longitude", 0).put("latitude", 0).toString(), host.sync("getLocationPos", null));
    }

    @Test
    public void aPendingPermissionRequestSurvivesRecreation() {
        host.call("openLocation", 1, 8, null);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() rebuilds the activity while the request is pending; the fragment must come
        // back in the new activity's manager.
        host.controller.recreate();
        assertNotNull(host.controller.get().getFragmentManager().findFragmentByTag(UserPermissionFragment.TAG));
    }

    @Test
    public void withoutAFixGpsIsTriedAndAFixIsKept() throws Exception {
        shadowOf(host.activity.getApplication()).grantPermissions(LOCATION);
        host.call("openLocation", 1, 5, null);
        // Already granted, so no request starts and the lookup runs straight away.
        assertNull("no permission asked when granted", shadowOf(host.activity).getNextStartedActivityForResult());
        assertEquals(200, host.reply().getInt("code"));
        // No provider is enabled, yet the reply is 200 and the position stays at zeros.
        assertEquals(new JSONObject().put("longitude", 0).put("latitude", 0).toString(), host.sync("getLocationPos", null));

        enable(LocationManager.GPS_PROVIDER, 3);
        host.call("openLocation", 1, 6, null);
        assertEquals(200, host.reply().getInt("code"));
        // With GPS on, the lookup takes its fix, longitude 3.
        assertEquals(3, longitude(), 0);

        enable(LocationManager.NETWORK_PROVIDER, 121.5);
        host.call("openLocation", 1, 7, null);
        host.reply();
        // Network now has a fix too, but the kept GPS fix is not replaced, so the longitude stays
        // 3.
        assertEquals(3, longitude(), 0);
    }
}
