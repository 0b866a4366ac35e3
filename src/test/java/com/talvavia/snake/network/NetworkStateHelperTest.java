/*
 * Checks the network monitor through UnityHost. startNetworkMonitor registers a
 * ConnectivityManager callback and sends the current reachability. Each later change is sent as
 * JSON to WPNativeNetworkReceiver.OnNativeNetworkChanged. The test calls the registered callback
 * by hand and reads the sent messages from the UnityPlayer log.
 */
package com.talvavia.snake.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.talvavia.snake.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateHelperTest {

    /**
     * One transport, plus NET_CAPABILITY_INTERNET when internet is true; without it the network is
     * reported as 0 below.
     */
    private static NetworkCapabilities caps(int transport, boolean internet) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        if (internet) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return caps;
    }

    private static List<String> reachabilities() {
        List<String> sent = new ArrayList<>();
        for (String message : UnityHost.unityMessages()) {
            assertTrue(message, message.contains("WPNativeNetworkReceiver.OnNativeNetworkChanged"));
            // Keeps only the JSON after the receiver and method name of each message.
            sent.add(message.substring(message.indexOf('{')));
        }
        return sent;
    }

    @Test
    public void reachabilityIsReportedOnStartAndOnEachChange() {
        UnityHost host = new UnityHost();
        ConnectivityManager cm = host.activity.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        shadowOf(cm).setNetworkCapabilities(network, caps(NetworkCapabilities.TRANSPORT_CELLULAR, true));

        host.sync("startNetworkMonitor", null);
        host.sync("startNetworkMonitor", null);
        // The second start registers no second callback.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onCapabilitiesChanged(network, caps(NetworkCapabilities.TRANSPORT_WIFI, true));
        callback.onCapabilitiesChanged(network, caps(NetworkCapabilities.TRANSPORT_ETHERNET, true));
        callback.onCapabilitiesChanged(network, caps(NetworkCapabilities.TRANSPORT_WIFI, false));
        callback.onAvailable(network);
        // Traced: start on cellular sends 1, Wi-Fi sends 2, Ethernet also gives 2 and is not sent
        // again, Wi-Fi without internet sends 0, and onAvailable reads the active network's
        // cellular capabilities again and sends 1.
        assertEquals(List.of("{\"reachability\":1}", "{\"reachability\":2}", "{\"reachability\":0}",
                "{\"reachability\":1}"), reachabilities());

        host.sync("stopNetworkMonitor", null);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        host.sync("startNetworkMonitor", null);
        // After stop and start the current state is sent again, although it equals the last
        // message.
        assertEquals(5, reachabilities().size());
        assertEquals("{\"reachability\":1}", reachabilities().get(4));
        host.sync("stopNetworkMonitor", null);
    }
}
