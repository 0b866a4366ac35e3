/*
 * Exercises the googleLoginAuth async call against ShadowCredentialManager. The client id goes in
 * as reqData, and every reply must carry reqId 21. The shadow's recorded requests show which kind
 * of Google ID token each attempt asked for.
 */
package com.talvavia.snake.google;

import static org.junit.Assert.*;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.talvavia.snake.UnityHost;
import com.talvavia.snake.unity.UnityCallNativeReq;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCredentialManager.class)
public class GoogleLoginHelperTest {

    @Before
    public void setUp() {
        // idToken and requests are static and outlive a test; clearing them starts each test with
        // no account and no recorded requests.
        ShadowCredentialManager.reset();
    }

    /** Which kind of Google ID token the request at that index asked for; null for the plain one. */
    private static String subtype(int index) {
        // Only the first credential option of a request is looked at.
        return ShadowCredentialManager.requests.get(index).getCredentialOptions().get(0)
                .getCredentialRetrievalData().getString(GoogleIdTokenCredential.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE);
    }

    private static JSONObject login(UnityHost host, String clientId) throws Exception {
        host.call("googleLoginAuth", UnityCallNativeReq.CALL_TYPE_ASYNC, 21, clientId);
        JSONObject reply = host.reply();
        assertEquals(21, reply.getLong("reqId"));
        return reply;
    }

    @Test
    public void aClientIdIsNeeded() throws Exception {
        UnityHost host = new UnityHost();
        // With a null client id reqData is left out, and the reply is 501 before any credential is
        // requested.
        JSONObject reply = login(host, null);
        assertEquals(501, reply.getInt("code"));
        assertEquals("clientId is null or empty", reply.getString("msg"));
        assertTrue(ShadowCredentialManager.requests.isEmpty());
    }

    @Test
    public void withoutAnAccountSignInWithGoogleIsTriedThen501() throws Exception {
        UnityHost host = new UnityHost();
        JSONObject reply = login(host, "web-client.apps.googleusercontent.com");
        assertEquals(501, reply.getInt("code"));
        // The plain request fails for lack of a credential, then a second, Sign in with Google
        // request is made, and its failure gives the 501.
        assertEquals(2, ShadowCredentialManager.requests.size());
        assertNull(subtype(0));
        assertEquals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL, subtype(1));
    }

    @Test
    public void withAnAccountTheTokenAndClientIdAreReturned() throws Exception {
        UnityHost host = new UnityHost();
        ShadowCredentialManager.idToken = "id-token-1";
        JSONObject reply = login(host, "web-client.apps.googleusercontent.com");
        assertEquals(200, reply.getInt("code"));
        // On success msg is itself a JSON string holding the token and the client id passed in;
        // one request suffices.
        JSONObject data = new JSONObject(reply.getString("msg"));
        assertEquals("id-token-1", data.getString("token"));
        assertEquals("web-client.apps.googleusercontent.com", data.getString("client_id"));
        assertEquals(1, ShadowCredentialManager.requests.size());
    }
}
