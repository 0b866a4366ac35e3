/*
 * Checks how requests from Unity are routed. A synchronous call returns its answer string
 * directly, while an async call returns an empty string and answers later with a reply carrying
 * the request id and a code. Unknown URIs and unreadable JSON give an empty string when sync and
 * NotImplemented when async. The clipboard test writes with a sync call and reads back with an
 * async one.
 */
package com.talvavia.snake.unity;

import static org.junit.Assert.*;

import com.talvavia.snake.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {

    @Test
    public void requestsAreRoutedBySyncOrAsync() throws Exception {
        UnityHost host = new UnityHost();
        assertEquals("TW", host.sync("getRegion", null));
        // The static entry takes the raw request JSON. Here the uri is its only field, and the
        // answer matches the host's sync call.
        assertEquals("TW", NativeBridge.unityCallNative("{\"uri\":\"getRegion\"}"));
        assertEquals("", host.sync("noSuchCall", null));
        assertEquals("", NativeBridge.unityCallNative("not json"));
        assertTrue(host.replies.isEmpty());

        assertEquals("", host.call("readPasteboardText", UnityCallNativeReq.CALL_TYPE_ASYNC, 5, null));
        JSONObject reply = host.reply();
        assertEquals(5, reply.getLong("reqId"));
        assertEquals(200, reply.getInt("code"));

        assertEquals("", host.call("noSuchCall", UnityCallNativeReq.CALL_TYPE_ASYNC, 9, null));
        reply = host.reply();
        assertEquals(9, reply.getLong("reqId"));
        assertEquals(UnityCallNativeRsp.NotImplemented, reply.getInt("code"));
    }

    @Test
    public void clipboardTextIsWrittenAndRead() throws Exception {
        UnityHost host = new UnityHost();
        host.call("readPasteboardText", UnityCallNativeReq.CALL_TYPE_ASYNC, 1, null);
        // An empty clipboard reads back as an empty message, not as an error.
        assertEquals("", host.reply().getString("msg"));

        assertEquals("", host.sync("writePasteboardText", "score 120"));
        host.call("readPasteboardText", UnityCallNativeReq.CALL_TYPE_ASYNC, 2, null);
        JSONObject reply = host.reply();
        assertEquals(200, reply.getInt("code"));
        assertEquals("score 120", reply.getString("msg"));
    }
}
