/*
 * Checks and requests Android runtime permissions for an activity; a request runs through a
 * headless UserPermissionFragment rather than the activity.
 */
package com.talvavia.snake.unity.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class UserPermissions {

    public static boolean hasUserPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds a UserPermissionFragment that asks for the permissions, reports each result through the
     * callbacks and then removes itself.
     */
    public static void requestUserPermissions(Activity activity, String[] permissionNames, IUserPermissionRequestCallbacks callbacks) {
        UserPermissionFragment fragment = new UserPermissionFragment(activity, callbacks);
        Bundle args = new Bundle();
        args.putStringArray(UserPermissionFragment.REQUEST_PERMISSION_NAMES, permissionNames);
        fragment.setArguments(args);
        // The names travel in the arguments Bundle, which survives recreation. The TAG lets the
        // fragment be found later. commit() is asynchronous, so the request starts only when the
        // main looper runs.
        activity.getFragmentManager().beginTransaction().add(fragment, UserPermissionFragment.TAG).commit();
    }
}
