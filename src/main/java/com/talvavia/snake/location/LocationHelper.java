/*
 * Gets the device's last known location for Unity and keeps it in a shared static field.
 * openLocation requests fine and coarse location permission when either is missing. It then fills
 * the field from the network provider or, failing that, from GPS, and answers the request. The
 * coordinates are not in that answer; Unity reads them afterwards as JSON through the no-argument
 * getLocation.
 */
package com.talvavia.snake.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.talvavia.snake.unity.NativeBridgeCallback;
import com.talvavia.snake.unity.UnityCallNativeRsp;
import com.talvavia.snake.unity.permission.IUserPermissionRequestCallbacks;
import com.talvavia.snake.unity.permission.UserPermissions;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
    /**
     * Filled by the first call that finds a location and then kept; later calls do not refresh it,
     * and it stays null until some provider has returned a fix.
     */
    private static Location sLocation;

    public static boolean hasPermission(Activity context) {
        // True only when both permissions are granted, so a coarse-only grant still leads to a
        // permission request.
        return UserPermissions.hasUserPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                UserPermissions.hasUserPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void openLocation(
            final Activity activity,
            final long reqId,
            final NativeBridgeCallback callback
    ) {
        if (!hasPermission(activity)) {
            UserPermissions.requestUserPermissions(
                    activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    new IUserPermissionRequestCallbacks() {
                        @Override
                        public void onPermissionGranted() {
                            getLocation(activity, reqId, callback);
                        }

                        @Override
                        public void onPermissionDenied() {
                            // Both denial callbacks answer Failed and leave sLocation untouched.
                            if(callback != null) {
                                callback.onResponse(reqId, UnityCallNativeRsp.Build(UnityCallNativeRsp.Failed, "permission denied"));
                            }
                        }

                        @Override
                        public void onPermissionDeniedAndDontAskAgain() {
                            if(callback != null) {
                                callback.onResponse(reqId, UnityCallNativeRsp.Build(UnityCallNativeRsp.Failed, "permission denied and don't askAgain"));
                            }
                        }
                    }
            );
        } else {
            getLocation(activity, reqId, callback);
        }
    }

    private static void getLocation(Activity activity, long reqId, NativeBridgeCallback callback) {
        try {
            // The network provider is tried first; GPS is asked only when the network gave no last
            // known location.
            if(sLocation == null) {
                sLocation = getNetworkLocation(activity);
            }
            if(sLocation == null) {
                sLocation = getGPSLocation(activity);
            }
        } catch (Exception e) {
            // Any exception from a provider clears the cached location, so a later call tries both
            // providers again.
            sLocation = null;
        }
        if(callback != null) {
            // Success is sent even when no location was found; the caller can tell only from zero
            // coordinates in getLocation().
            callback.onResponse(reqId, UnityCallNativeRsp.Build(UnityCallNativeRsp.Success, ""));
        }
    }

    public static String getLocation() {
        try {
            JSONObject location = new JSONObject();
            // With no cached location, both longitude and latitude are written as 0.
            location.put("longitude", sLocation != null ? sLocation.getLongitude() : 0);
            location.put("latitude", sLocation != null ? sLocation.getLatitude() : 0);
            return location.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static Location getGPSLocation(Activity activity) {
        LocationManager locationManager = getLocationManager(activity);
        // Each reader checks its own permission again and returns null when it is missing or the
        // provider is off; getLastKnownLocation itself may also return null.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return null;
    }

    private static Location getNetworkLocation(Activity activity) {
        LocationManager locationManager = getLocationManager(activity);
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
