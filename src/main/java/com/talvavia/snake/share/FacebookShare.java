/*
 * Shares text or a single image through the Facebook share dialog, logging the user in first when
 * there is no current access token or it has expired. share creates one CallbackManager on first
 * use, and both the login and dialog callbacks register with it. The hosting activity must
 * therefore forward its results through onActivityResult for any outcome to reach the
 * ShareCallback. After a successful login the share is posted to the activity's decor view.
 * Cancels and errors from either login or sharing map onto the same ShareCallback methods.
 */
package com.talvavia.snake.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.List;

public class FacebookShare {
    /**
     * Shared across all calls and null until the first share; while it is null, onActivityResult
     * does nothing.
     */
    private  static CallbackManager callbackManager;

    public static void share(Activity activity, ShareParams params, ShareCallback callback){
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

        // checkAuthState runs the share either immediately or only after a successful login.
        checkAuthState(activity, callback, () -> realShare(activity, params, callback));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private static void checkAuthState(Activity activity, ShareCallback callback, Runnable nextAction){
        //当前身份信息
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // An expired token is logged out before the new login, so the login starts from a cleared
        // session. Only public_profile is requested.
        if (accessToken == null || accessToken.isExpired()){//未登录或过期先登录获取token
            //退出登录
            if (accessToken != null && accessToken.isExpired())
                LoginManager.getInstance().logOut();

            //登录
            LoginManager.getInstance().logIn(activity, List.of("public_profile"));
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Posting runs the share on the UI thread's message queue after the login
                    // result has been delivered.
                    activity.getWindow().getDecorView().post(() -> {
                        if (nextAction != null){
                            nextAction.run();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    if (callback != null)
                        callback.onCancel();
                }

                @Override
                public void onError(FacebookException exception) {
                    if (callback != null)
                        callback.onError(exception.getMessage());
                }
            });
            // Returns without running nextAction, so in this branch the share only happens from
            // onSuccess above.
            return;
        }

        //正常流程
        if (nextAction != null)
            nextAction.run();
    }

    /**
     * Each share creates a new ShareDialog, and its callback is registered on the shared manager
     * before show is called.
     */
    private  static void realShare(Activity activity, ShareParams params, ShareCallback callback){
        ShareDialog shareDialog = new ShareDialog(activity);
        // 注册结果回调，处理分享结果
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (callback != null) {
                    callback.onError(exception.getMessage());
                }
            }
        });

        // Text uses a link-content quote, an image needs a non-empty imgUrl, and video or any
        // unknown type reports an error without showing a dialog.
        switch (params.mediaType){
            case ShareParams.ShareMediaTypeText:
                shareText(shareDialog, params);
                break;
            case ShareParams.ShareMediaTypeImage:
                if (!isNullOrEmpty(params.imgUrl))
                    shareImage(shareDialog, params);
                else
                {
                    if (callback != null)
                        callback.onError("imgUrl is null or empty");
                }
                break;
            case ShareParams.ShareMediaTypeVideo:
            default:{
                if (callback != null)
                    callback.onError("not supported media type");
            }
        }
    }

    private static void shareText(ShareDialog shareDialog, ShareParams params){
        // The fields are joined without separators, and a null field becomes the text "null". For
        // example, title "Hi", desc null and link "x" give "Hinullx".
        String text = params.title + params.desc + params.link;
        ShareContent.Builder builder = new ShareLinkContent.Builder().setQuote(text);

        //超链接
        if (!isNullOrEmpty(params.link))
            builder.setContentUrl(Uri.parse(params.link));

        //话题
        if (!isNullOrEmpty(params.hashTag))
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(params.hashTag).build());

        shareDialog.show(builder.build());
    }

    private static void shareImage(ShareDialog shareDialog, ShareParams params){
        Uri uri;
        if (params.imgUrl.startsWith("http://") || params.imgUrl.startsWith("https://"))
            uri = Uri.parse(params.imgUrl);
        else
            uri = Uri.fromFile(new File(params.imgUrl));

        //图片
        SharePhoto photo = new SharePhoto.Builder()
            .setImageUrl(uri)
            .build();

        ShareContent.Builder builder = new SharePhotoContent.Builder().addPhoto(photo);

        //超链接
        if (!isNullOrEmpty(params.link))
            builder.setContentUrl(Uri.parse(params.link));

        //话题
        if (!isNullOrEmpty(params.hashTag))
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(params.hashTag).build());

        shareDialog.show(builder.build());
    }

    private static boolean isNullOrEmpty(String str){
        // The literal text "null" is treated the same as a missing value.
        return TextUtils.isEmpty(str) || "null".equals(str);
    }
}
