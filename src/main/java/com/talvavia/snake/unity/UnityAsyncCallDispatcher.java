/*
 * Routes async requests by uri to the share, Google sign-in, pasteboard-read and location helpers.
 * Each helper gets the current Unity activity and the stored callback, so it can report back later
 * under the request's reqId. The value returned to Unity is always an empty string; results come
 * back through the callback instead.
 */
package com.talvavia.snake.unity;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.talvavia.snake.google.GoogleLoginHelper;
import com.talvavia.snake.location.LocationHelper;
import com.talvavia.snake.pasteboard.PasteBoardHelper;
import com.talvavia.snake.share.ShareHelper;

public class UnityAsyncCallDispatcher {

    private static final String TAG = "UnityAsyncCallDispatcher";

    /**
     * Set by NativeBridge.SetGlobalCallback and null until then. It is read at each dispatch and
     * passed to the helper, so a helper keeps the callback that was current when its request was
     * dispatched.
     */
    public static NativeBridgeCallback NativeBridgeCallback;

    public static String dispatchEvent(UnityCallNativeReq unityCallNativeReq) {
        switch (unityCallNativeReq.getUri()) {
            case "share":
                ShareHelper.share(getContext(), unityCallNativeReq, NativeBridgeCallback);
                break;
            case "googleLoginAuth":
                GoogleLoginHelper.googleLoginAuth(getContext(), unityCallNativeReq, NativeBridgeCallback);
                break;
            case "readPasteboardText":
                // The pasteboard read and location open only need the reqId, not the request
                // payload.
                PasteBoardHelper.readPasteBoard(getContext(), unityCallNativeReq.getReqId(), NativeBridgeCallback);
                break;
            case "openLocation":
                LocationHelper.openLocation(getContext(), unityCallNativeReq.getReqId(), NativeBridgeCallback);
                break;
            // Unknown uris still get a reply with code 500, so a Unity caller waiting on that
            // reqId receives an answer. The message is concatenated without a space, e.g. uri
            // "foo" gives "foonot implemented".
            default:
                Log.e(TAG, "async call method: { " + unityCallNativeReq.getUri() + " } not found");
                if (NativeBridgeCallback != null) {
                    NativeBridgeCallback.onResponse(unityCallNativeReq.getReqId(), UnityCallNativeRsp.Build(UnityCallNativeRsp.NotImplemented, unityCallNativeReq.getUri() + "not implemented"));
                }
                break;
        }
        return "";
    }

    /**
     * Returns whatever activity Unity currently holds as current; this method does not check it.
     */
    private static Activity getContext() {
        return UnityPlayer.currentActivity;
    }
}
