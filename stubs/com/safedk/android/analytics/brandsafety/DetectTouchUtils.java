// Stand-in for the SafeDK ad SDK's touch instrumentation, which cannot be had here: it does nothing.
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(Activity activity, String sdkPackage, MotionEvent event) {
    }
}
