/*
 * Moves text between Unity requests and the system clipboard. Writing replaces the primary clip
 * with plain text from the request, and reading returns the first clip item's text through the
 * bridge callback as a success response.
 */
package com.talvavia.snake.pasteboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.talvavia.snake.unity.NativeBridgeCallback;
import com.talvavia.snake.unity.UnityCallNativeReq;
import com.talvavia.snake.unity.UnityCallNativeRsp;

public class PasteBoardHelper {
    public static void writePasteBoard(Activity activity, UnityCallNativeReq req)
    {
        String text = req.getData();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The null label means the clip carries no descriptive label.
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
    }

    public static void readPasteBoard(Activity activity, long requestId, NativeBridgeCallback callback)
    {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = clipboard.getPrimaryClip();

        // Stays empty when there is no clip or the clip has no items. coerceToText turns non-text
        // items, such as URIs, into text.
        String content = "";
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            content = item.coerceToText(activity).toString();
        }

        if(callback != null)
            callback.onResponse(requestId, UnityCallNativeRsp.Build(UnityCallNativeRsp.Success, content));
    }
}
