/*
 * Signs a user in with a Google account through Credential Manager for a request from Unity, and
 * answers on the bridge callback with the request id. googleLoginAuth checks the activity and the
 * client id carried in the request data. getCredentialAsync then asks first for an already
 * authorized account with auto-select; if none exists, it asks once more with the Sign in with
 * Google option. A returned Google ID token is sent back as JSON holding the token and client id,
 * and every other outcome is sent back as Failed with a message.
 */
package com.talvavia.snake.google;

import android.app.Activity;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetCustomCredentialOption;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.talvavia.snake.unity.NativeBridgeCallback;
import com.talvavia.snake.unity.UnityCallNativeReq;
import com.talvavia.snake.unity.UnityCallNativeRsp;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginHelper {

    private static final String TAG = "GoogleLoginHelper";
    /**
     * One thread, kept for the process, runs the callbacks of every attempt.
     */
    private static final Executor CALLBACK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Both early checks answer Failed without starting any request; when callback is null, every
     * outcome, success or failure, is dropped.
     */
    public static void googleLoginAuth(Activity context, UnityCallNativeReq req, NativeBridgeCallback callback) {
        long reqId = req.getReqId();
        if (context == null) {
            if(callback != null) {
                callback.onResponse(reqId, UnityCallNativeRsp.Build(UnityCallNativeRsp.Failed, "context is null"));
            }
            return;
        }
        String clientId = req.getData();
        if (TextUtils.isEmpty(clientId)) {
            if(callback != null) {
                callback.onResponse(reqId, UnityCallNativeRsp.Build(UnityCallNativeRsp.Failed, "clientId is null or empty"));
            }
            return;
        }
        getCredentialAsync(context, clientId, reqId, callback,  false);
    }

    private static void getCredentialAsync(Activity context, String clientId, long reqId,  NativeBridgeCallback callback, boolean isFromRetry) {
        GetCustomCredentialOption googleIdOption;
        // isFromRetry picks the option: false filters to accounts already authorized for this app
        // and may pick one without a prompt, while true uses the Sign in with Google option.
        if (isFromRetry) {
            googleIdOption = new GetSignInWithGoogleOption.Builder(clientId).build();
        } else {
            googleIdOption =
                    new GetGoogleIdOption.Builder()
                            .setFilterByAuthorizedAccounts(true)
                            .setServerClientId(clientId)
                            .setAutoSelectEnabled(true)
                            .build();
        }
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build();
        CredentialManager credentialManager = CredentialManager.create(context);
        // The callbacks run on CALLBACK_EXECUTOR, so callback.onResponse is invoked on that
        // background thread, not on the UI thread.
        credentialManager.getCredentialAsync(context,
                request,
                new CancellationSignal(),
                CALLBACK_EXECUTOR,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onError(GetCredentialException e) {
                        // Only the first attempt retries, and only when no credential matched; the
                        // retry passes true, so a second NoCredentialException is answered as
                        // Failed and there are at most two attempts.
                        if (e instanceof NoCredentialException && !isFromRetry) {
                            getCredentialAsync(context, clientId, reqId, callback,true);
                        } else {
                            if(callback != null) {
                                callback.onResponse(reqId, UnityCallNativeRsp.Build(UnityCallNativeRsp.Failed, e.getMessage()));
                            }
                        }
                    }

                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // A credential that is not a CustomCredential of the Google ID token type
                        // becomes null here and is answered as Failed.
                        GoogleIdTokenCredential credentialToken = createGoogleIdTokenCredential(result.getCredential());
                        if(callback != null) {
                            if(credentialToken != null) {
                                callback.onResponse(reqId, UnityCallNativeRsp.Build(UnityCallNativeRsp.Success, getResponseData(credentialToken, clientId).toString()));
                            } else {
                                callback.onResponse(reqId, UnityCallNativeRsp.Build(UnityCallNativeRsp.Failed, "createGoogleIdTokenCredential failed"));
                            }
                        }
                    }
                });
    }

    private static GoogleIdTokenCredential createGoogleIdTokenCredential(Credential credential) {
        if (credential instanceof CustomCredential) {
            CustomCredential customCredential = (CustomCredential) credential;
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(customCredential.getType())) {
                return GoogleIdTokenCredential.createFrom(customCredential.getData());
            }
        }
        return null;
    }

    private static JSONObject getResponseData(GoogleIdTokenCredential credentialToken, String clientId) {
        JSONObject data = new JSONObject();
        // If a put fails, the error is logged and the object is returned with whatever fields were
        // already set, so a Success reply can lack the token.
        try {
            data.put("token", credentialToken.getIdToken());
            data.put("client_id", clientId);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return data;
    }
}
