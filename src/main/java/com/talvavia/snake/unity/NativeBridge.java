/*
 * Entry point that Unity calls with a JSON request string. The string is parsed into a
 * UnityCallNativeReq, and its call type decides the route: UnitySyncCallDispatcher returns its
 * answer directly, while UnityAsyncCallDispatcher answers later through the callback stored by
 * SetGlobalCallback. That callback should therefore be set before async requests are sent.
 */
package com.talvavia.snake.unity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeBridge {

    private static final String TAG = "NativeBridge";

    /**
     * Returns the sync handler's result, or an empty string for every async call. An unparseable
     * payload also returns an empty string, so the return value alone cannot tell a parse failure
     * from an empty result.
     */
    public static String unityCallNative(String data) {
        Log.i(TAG, "unityCallNative, data = " + data);
        UnityCallNativeReq unityCallNativeReq = parseData(data);
        if (unityCallNativeReq == null) {
            Log.e(TAG, "unityCallNative, parse data failed");
            return "";
        }
        // A callType of 0 means sync, and a missing callType defaults to 0 as well. Any other
        // value, such as 1 or an unknown number, goes to the async dispatcher.
        if (unityCallNativeReq.isSyncCall()) {
            return UnitySyncCallDispatcher.dispatchEvent(unityCallNativeReq);
        } else {
            return UnityAsyncCallDispatcher.dispatchEvent(unityCallNativeReq);
        }
    }

    public static void SetGlobalCallback(NativeBridgeCallback nativeBridgeCallback) {
        UnityAsyncCallDispatcher.NativeBridgeCallback = nativeBridgeCallback;
    }

    /**
     * Missing keys fall back to the opt defaults ("", 0, 0), so only malformed JSON yields null.
     * For example, {"uri":"getBrand"} becomes a sync request with reqId 0 and empty reqData.
     */
    private static UnityCallNativeReq parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String uri = jsonObject.optString("uri");
            long reqId = jsonObject.optLong("reqId");
            int callType = jsonObject.optInt("callType");
            String reqData = "";
            if (jsonObject.has("reqData")) {
                reqData = jsonObject.getString("reqData");
            }
            return new UnityCallNativeReq(uri, reqId, callType, reqData);
        } catch (JSONException e) {
            return null;
        }
    }
}
