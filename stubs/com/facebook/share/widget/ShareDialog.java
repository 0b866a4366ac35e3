// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be had here. show hands
// what would be posted to the Facebook app by starting an activity for a result; the answer comes
// back through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final int REQUEST_CODE = 0x6B02;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_HASHTAG = "hashtag";
    public static final String EXTRA_IMAGES = "images";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_LINK, content.getContentUrl());
        if (content.getShareHashtag() != null) {
            intent.putExtra(EXTRA_HASHTAG, content.getShareHashtag().getHashtag());
        }
        if (content instanceof ShareLinkContent) {
            intent.putExtra(EXTRA_QUOTE, ((ShareLinkContent) content).getQuote());
        }
        if (content instanceof SharePhotoContent) {
            ArrayList<Uri> images = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                images.add(photo.getImageUrl());
            }
            intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        }
        // The intent is started without checking that any app can take it, so Android throws
        // ActivityNotFoundException when none can; the SDK's dialog chooses between native and web
        // modes instead.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
