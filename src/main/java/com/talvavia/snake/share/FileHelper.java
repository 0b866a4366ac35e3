package com.talvavia.snake.share;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class FileHelper {
    private static final int BYTE_SIZE = 1024;

    /**
     * 保存文件到手机相册
     */
    public static void saveLocalFile(Context context, String path, String fileType, Runnable onSuccess, Runnable onError) {
        ContentValues contentValues = new ContentValues();
        // Only MIME types that start with "image" are handled. For example, "video/mp4" goes
        // straight to onError.
        if(fileType.startsWith("image")) {
            // The name is IMG_ followed by a 17-digit timestamp in the form yyyyMMddHHmmssSSS.
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, getCreateFileName("IMG_"));
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, fileType);// 设置保存的MIME类型
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if(uri != null) {
                try {
                    // 获取文件输入流
                    InputStream inputStream = isContent(path) ? getContentResolverOpenInputStream(context, Uri.parse(path)) : new FileInputStream(path);
                    // 通过要复制到的uri获取到该uri的输出流
                    OutputStream outputStream = getContentResolverOpenOutputStream(context, uri);
                    // 执行保存操作
                    if (!writeFileFromIS(inputStream, outputStream))
                        throw new IOException("copy to " + uri + " failed");

                    if (onSuccess != null)
                        onSuccess.run();
                    // Returning here keeps the success path from also reaching onError below.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (onError != null)
            onError.run();
    }

    private static String getCreateFileName(String prefix) {
        long millis = System.currentTimeMillis();
        return prefix + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(millis);
    }

    private static boolean isContent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return filePath.startsWith("content://");
    }

    /**
     * Returns null instead of throwing. The copy then fails on the null stream and returns false.
     */
    private static InputStream getContentResolverOpenInputStream(Context context, Uri uri) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static OutputStream getContentResolverOpenOutputStream(Context context, Uri uri) {
        try {
            return context.getContentResolver().openOutputStream(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean writeFileFromIS(InputStream is, OutputStream os) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(os);
            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte file
            // takes reads of 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[BYTE_SIZE];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing each buffered wrapper also closes the stream it wraps.
            close(bis);
            close(bos);
        }
    }

    public static void close(Closeable closeable) {
        // close(null) does nothing. Close errors are only printed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
