/*
 * Handles a share request from the game. The request's JSON becomes a ShareParams, and the image
 * may first be saved to the album. Facebook or Line then does the share, and one ShareCallback
 * turns the outcome into a reply under the request's id. Bad JSON, a failed save and an unknown
 * platform also end in that callback's Failed reply.
 */
package com.talvavia.snake.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.talvavia.snake.unity.NativeBridgeCallback;
import com.talvavia.snake.unity.UnityCallNativeReq;
import com.talvavia.snake.unity.UnityCallNativeRsp;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLConnection;

public class ShareHelper {

    /**
     * reqData is a JSON object keyed by ShareParams' field names; a missing key keeps the default.
     * The reply is Success when shared, Failed on cancel or error.
     */
    public static void share(Activity activity, UnityCallNativeReq req, NativeBridgeCallback callback) {
        // The id is read once, so callbacks that run after this method returns still answer the
        // request they belong to.
        long reqId = req.getReqId();
        ShareCallback shareCallback = new ShareCallback() {
            @Override
            public void onSuccess() {
                respond(callback, reqId, UnityCallNativeRsp.Success, "success");
            }

            @Override
            public void onCancel() {
                respond(callback, reqId, UnityCallNativeRsp.Failed, "cancel");
            }

            @Override
            public void onError(String msg) {
                respond(callback, reqId, UnityCallNativeRsp.Failed, msg);
            }
        };

        ShareParams params;
        try {
            // On a parse error the exception message becomes the Failed reply's msg, and nothing
            // is saved or shared.
            params = parseParams(req.getData());
        } catch (JSONException e) {
            shareCallback.onError(e.getMessage());
            return;
        }

        // The image goes into the album first; the share follows only once it is saved.
        if (params.saveAlbum) {
            // The type comes from the file name's extension, e.g. "a/pic.png" gives "image/png";
            // an empty URL or unknown extension gives null, passed on as "".
            String mimeType = TextUtils.isEmpty(params.imgUrl) ? null : URLConnection.guessContentTypeFromName(params.imgUrl);
            FileHelper.saveLocalFile(activity, params.imgUrl, mimeType == null ? "" : mimeType,
                    () -> shareTo(activity, params, shareCallback),
                    () -> shareCallback.onError("save album failed"));
        } else {
            shareTo(activity, params, shareCallback);
        }
    }

    /**
     * The Facebook login and share dialogs answer through the activity's results.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookShare.onActivityResult(requestCode, resultCode, data);
    }

    private static void shareTo(Activity activity, ShareParams params, ShareCallback callback) {
        // Any platform value other than the two ShareParams constants gets a Failed reply "not
        // supported platform".
        switch (params.platform) {
            case ShareParams.SharePlatformFacebook:
                FacebookShare.share(activity, params, callback);
                break;
            case ShareParams.SharePlatformLine:
                LineShare.share(activity, params, callback);
                break;
            default:
                callback.onError("not supported platform");
                break;
        }
    }

    private static ShareParams parseParams(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        ShareParams params = new ShareParams();
        // Each opt call falls back to the field's current value, the ShareParams default, when the
        // key is absent or holds a value of another type.
        params.platform = json.optInt("platform", params.platform);
        params.mediaType = json.optInt("mediaType", params.mediaType);
        params.saveAlbum = json.optBoolean("saveAlbum", params.saveAlbum);
        params.hashTag = json.optString("hashTag", params.hashTag);
        params.title = json.optString("title", params.title);
        params.desc = json.optString("desc", params.desc);
        params.link = json.optString("link", params.link);
        params.imgUrl = json.optString("imgUrl", params.imgUrl);
        return params;
    }

    private static void respond(NativeBridgeCallback callback, long reqId, int code, String msg) {
        // Without a callback the outcome is dropped and the game gets no reply.
        if (callback != null) {
            callback.onResponse(reqId, UnityCallNativeRsp.Build(code, msg));
        }
    }
}
