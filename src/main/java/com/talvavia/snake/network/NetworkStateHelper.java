/*
 * Watches the system default network and sends Unity a JSON message with a reachability code
 * whenever that code changes. start registers a single callback, so calling it again before stop
 * does nothing, and it sends one initial report. stop unregisters the callback and resets the last
 * sent value, so the next start reports again. Callback events either query the active network
 * again or use the capabilities they are given. Both routes lead into reportCaps, which maps the
 * capabilities to 0, 1 or 2 and drops repeated values.
 */
package com.talvavia.snake.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Android 原生网络状态感知：注册系统默认网络回调，可达性变化时把 reachability 推给 Unity。
 */
public class NetworkStateHelper {
    private static final String TAG = "NetworkStateHelper";
    private static final String RECEIVER_OBJECT = "WPNativeNetworkReceiver";
    private static final String RECEIVER_METHOD = "OnNativeNetworkChanged";

    private static ConnectivityManager.NetworkCallback sCallback;
    /**
     * -1 is outside the 0–2 range that toReachability returns, so the first report after start or
     * stop is always sent.
     */
    private static int sLast = -1;

    public static void start(Context context) {
        // sCallback stays non-null only while a registration is in place, because a failed
        // register below sets it back to null.
        if (sCallback != null) return;
        ConnectivityManager cm = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        sCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                report(cm);
            }
            @Override
            public void onLost(Network network) {
                report(cm);
            }
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
                reportCaps(caps);
            }
        };
        try {
            cm.registerDefaultNetworkCallback(sCallback);
        } catch (Exception e) {
            Log.e(TAG, "registerDefaultNetworkCallback failed: " + e.getMessage());
            sCallback = null;
            return;
        }
        // Sends the current state at once instead of waiting for the first callback event.
        report(cm);
    }

    public static void stop(Context context) {
        if (sCallback == null) return;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) cm.unregisterNetworkCallback(sCallback);
        } catch (Exception e) {
            Log.e(TAG, "unregisterNetworkCallback failed: " + e.getMessage());
        }
        sCallback = null;
        // Without this reset, a later start on an unchanged network would skip its initial report.
        sLast = -1;
    }

    private static synchronized void report(ConnectivityManager cm) {
        Network active = cm.getActiveNetwork();
        NetworkCapabilities caps = active != null ? cm.getNetworkCapabilities(active) : null;
        reportCaps(caps);
    }

    /**
     * Synchronized on the class, so the check and update of sLast from callback threads and from
     * start cannot interleave.
     */
    private static synchronized void reportCaps(NetworkCapabilities caps) {
        int reachability = toReachability(caps);
        // dedup：reachability 不变就不重复上报
        if (reachability == sLast) return;
        sLast = reachability;
        UnityPlayer.UnitySendMessage(RECEIVER_OBJECT, RECEIVER_METHOD,
                "{\"reachability\":" + reachability + "}");
    }

    /**
     * 0 = 无网络（无能力信息或不具备 INTERNET 能力）
     * 1 = 蜂窝网络
     * 2 = 其它可联网的传输方式
     */
    private static int toReachability(NetworkCapabilities caps) {
        if (caps == null) return 0;  // NONE
        if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return 0; // NONE

        // Cellular is checked first, so a network with both cellular and Wi-Fi transports reports
        // 1. For example, Wi-Fi with INTERNET gives 2, and Wi-Fi without INTERNET gives 0.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return 1;
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return 2;
        // Any other transport that has INTERNET, such as VPN or Bluetooth, also gives 2.
        return 2;
    }
}
