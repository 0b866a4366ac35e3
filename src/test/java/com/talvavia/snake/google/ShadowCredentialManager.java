/*
 * Replaces CredentialManager.getCredential on API 34 and later. Each request is recorded, then the
 * answer is posted on the caller's executor. While idToken is null that answer is a no-credential
 * error; otherwise it is a Google ID token credential with a fixed account id. Tests set idToken
 * and read requests, and reset() clears both.
 */
package com.talvavia.snake.google;

import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Plays the system's credential service, which never answers under Robolectric: it hands out the
 * Google account's ID token, or answers that there is no credential while idToken is null.
 */
@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {
    public static volatile String idToken;
    /**
     * A copy-on-write list, as requests can be added on another thread while a test reads them.
     */
    public static final List<GetCredentialRequest> requests = new CopyOnWriteArrayList<>();

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        requests.add(request);
        // idToken is read once, so one call answers with one value even if a test changes it
        // meanwhile.
        String token = idToken;
        if (token == null) {
            // Both outcomes go through executor.execute, so they reach the caller on its own
            // executor and not inside getCredential unless that executor runs tasks at once.
            executor.execute(() -> callback.onError(
                    new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "no account")));
            return;
        }
        Bundle data = new GoogleIdTokenCredential.Builder().setId("player@example.com").setIdToken(token).build().getData();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(
                new Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))));
    }

    public static void reset() {
        idToken = null;
        requests.clear();
    }
}
