/*
 * Makes Play services checks pass without Play services. Every availability check answers SUCCESS.
 * install() registers the two packages and a Binder that answers the advertising-id service's bind
 * intent. advertisingId holds the id from the latest install() for callers to compare.
 */
package com.talvavia.snake.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Plays Google Play services, which cannot be had here: install() puts the Play Store and Play
 * services on the device and binds Play services' advertising-id service, which hands out an id
 * made then, with ad tracking not limited. As no package here carries Google's signature, Play
 * services answers that it is available. Apply it with instrumentedPackages =
 * "com.google.android.gms.common".
 */
@Implements(value = GoogleApiAvailabilityLight.class, isInAndroidSdk = false)
public class ShadowGooglePlayServices {
    public static volatile String advertisingId;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // SUCCESS whatever minApkVersion asks for.
        return ConnectionResult.SUCCESS;
    }

    public static void install(Application application) {
        // A new random UUID on each install, so ids differ between runs and between hosts.
        String id = UUID.randomUUID().toString();
        advertisingId = id;
        // Bare PackageInfo entries with only the package name set.
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(application.getPackageManager()).installPackage(info);
        }
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Code 1 answers with the id and code 2 with an int 0, each after writeNoException
                // so the caller reads no exception first; any other code returns false and stays
                // unhandled.
                if (code == 1) {
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                } else if (code == 2) {
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                return false;
            }
        };
        // A bindService with this action and package then connects to the given component and
        // receives this Binder.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                service);
    }
}
