package com.talvavia.snake.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;

import java.io.File;

public class LineShare {
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";

    /**
     * @param params
     * {
     *      mediaType : 媒体类型（0文字，1图片，2视频）
     *      title : 标题
     *      desc : 描述
     * }
     */
    public static void share(Activity activity, ShareParams params, ShareCallback callback){
        // 检查是否已安装line
        if (!isLineInstalled(activity)) {
            if (callback != null)
                callback.onError("LINE not installed");
            return;
        }

        // Text always reports success, an image needs a non-empty imgUrl, and video or any unknown
        // type reports an error.
        switch (params.mediaType){
            case ShareParams.ShareMediaTypeText:
                shareText(activity, params);
                if (callback != null)
                    callback.onSuccess();
                break;
            case ShareParams.ShareMediaTypeImage:
                if (!isNullOrEmpty(params.imgUrl))
                {
                    shareImage(activity, params);
                    if (callback != null)
                        callback.onSuccess();
                }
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

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the not-installed signal.
     */
    private static boolean isLineInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(LINE_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void shareText(Activity activity, ShareParams params){
        // Title, description and link are joined with no separator and placed into the URI
        // percent-encoded.
        String url = "line://msg/text/" + Uri.encode(params.title + params.desc + params.link);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(activity, intent);
    }

    private static void shareImage(Activity activity, ShareParams params){
        String url;
        if (params.imgUrl.startsWith("https") || params.imgUrl.startsWith("http")) {
            //自定义图片
            url = "line://msg/image/" + Uri.encode(params.imgUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(activity, intent);
        }
        else
        {
            //通过其它app分享路径
            File file = new File(params.imgUrl);
            // The authority must match a FileProvider configured for this app, otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(activity, "com.talvodex.snakegame.fileprovider", file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Grants LINE temporary read access to the content URI; without it LINE could not open
            // the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setPackage sends the intent straight to LINE instead of showing a chooser.
            intent.setPackage(LINE_PACKAGE_NAME);

            startActivity(activity, intent);
        }
    }

    private static boolean isNullOrEmpty(String str){
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    public static void startActivity(Activity activity , Intent intent) {
        // Logs a fixed debug line before every launch, even when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        activity.startActivity(intent);
    }
}
