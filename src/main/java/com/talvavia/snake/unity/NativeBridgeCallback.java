/*
 * Receives an async result under the originating request's reqId, with msg such as the JSON built
 * by UnityCallNativeRsp.Build.
 */
package com.talvavia.snake.unity;

public interface NativeBridgeCallback {
    void onResponse(long reqId, String msg);
}
