/*
 * Per-permission outcomes reported by UserPermissionFragment after a runtime request.
 */
package com.talvavia.snake.unity.permission;

public interface IUserPermissionRequestCallbacks {
    void onPermissionGranted();

    void onPermissionDenied();

    void onPermissionDeniedAndDontAskAgain();
}
