/*
 * Fragment with no view that requests runtime permissions. The caller adds it with the permission
 * names in its arguments, and onCreate immediately asks the system. onRequestPermissionsResult
 * then reports each permission's outcome to the callbacks, using the constructor's activity to
 * tell the two kinds of denial apart. After that the fragment removes itself.
 */
package com.talvavia.snake.unity.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class UserPermissionFragment extends Fragment{
    public static final String TAG = "UserPermissionFragment";
    public static final String REQUEST_PERMISSION_NAMES = "PermissionNames";
    /**
     * Results with any other request code are ignored, so this value must match the one passed to
     * requestPermissions in onCreate.
     */
    public static final int REQUEST_CODE = 5201314;


    private final IUserPermissionRequestCallbacks callbacks;
    private final Activity act;

    /**
     * Used by the framework when it restores the fragment; the restored one has no callbacks.
     */
    public UserPermissionFragment() {
        // With null callbacks, onRequestPermissionsResult returns early, so a fragment built this
        // way never removes itself.
        this(null, null);
    }

    public UserPermissionFragment(Activity act, IUserPermissionRequestCallbacks callbacks) {
        this.act = act;
        this.callbacks = callbacks;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments holding a String array under REQUEST_PERMISSION_NAMES must be set before the
        // fragment is added, because getArguments() is dereferenced without a check.
        String[] permissionNames = getArguments().getStringArray(REQUEST_PERMISSION_NAMES);
        requestPermissions(permissionNames, REQUEST_CODE);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode != REQUEST_CODE || callbacks == null)
            return;
        // The loop is bounded by both arrays because the system can deliver empty arrays when the
        // request is interrupted. Each entry fires one callback, so requesting three permissions
        // can produce three calls.
        for(int i = 0; i < permissions.length && i < grantResults.length; i++) {
            String permission = permissions[i];
            switch(grantResults[i]) {
                case PackageManager.PERMISSION_GRANTED:
                    callbacks.onPermissionGranted();
                    break;

                case PackageManager.PERMISSION_DENIED:
                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again, which is how the two denial callbacks are told apart.
                    if(act.shouldShowRequestPermissionRationale(permission))
                        callbacks.onPermissionDenied();
                    else
                        callbacks.onPermissionDeniedAndDontAskAgain();
                    break;

                default:
                    continue;
            }
        }

        // Removal runs only after every callback has fired; the early return above skips it.
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().remove(this).commit();
    }
}
