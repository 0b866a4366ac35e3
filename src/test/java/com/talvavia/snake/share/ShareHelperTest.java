/*
 * Drives the native share call end to end through Robolectric. Unity sends an async share request
 * carrying platform, media type and text fields. The code then starts the Facebook login or share
 * dialog, or a LINE intent, and the outcome returns to Unity as a reply with the request id, a
 * code and a message. The tests feed activity results back through the shadow activity in place of
 * the user's answer, then check both the intents started and the replies. Success is code 200, and
 * the failures seen here use 501 with a message. Facebook login finishes asynchronously, so the
 * main looper must be idled between the login result and the share dialog.
 */
package com.talvavia.snake.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.talvavia.snake.UnityHost;
import com.talvavia.snake.unity.UnityCallNativeReq;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    /**
     * Built fresh for each test, so replies and started activities from one test never reach the
     * next.
     */
    private UnityHost host;

    @Before
    public void setUp() {
        host = new UnityHost();
        // FileProvider keeps its roots for the process, while each test has its own files folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        // The stub keeps the current token in a static field, so a token set by one test would
        // otherwise let the next skip login.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * An async call returns an empty string at once, and its outcome arrives only as a reply. This
     * helper reads that reply right after the call, so it suits only shares that finish without
     * any activity result.
     */
    private JSONObject share(String reqData) throws Exception {
        assertEquals("", host.call("share", UnityCallNativeReq.CALL_TYPE_ASYNC, 11, reqData));
        return host.reply();
    }

    private static String params(int platform, int mediaType) throws Exception {
        return new JSONObject().put("platform", platform).put("mediaType", mediaType)
                .put("title", "Snake ").put("desc", "scored 120 ").put("link", "https://example.com/s")
                .put("hashTag", "#snake").toString();
    }

    /**
     * Takes the next activity started for a result and fails with the action's name if none was
     * started, so a test can tell which dialog the code opened.
     */
    private ShadowActivity.IntentForResult started(String action) {
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertNotNull(action + " not started", started);
        assertEquals(action, started.intent.getAction());
        return started;
    }

    /**
     * Hands a result for the request's intent back to the activity, as the Facebook app would
     * through onActivityResult.
     */
    private void answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(host.activity).receiveResult(request.intent, resultCode, data);
    }

    /**
     * Builds a login result whose only content is the expiry time in milliseconds.
     */
    private static Intent token(long expires) {
        return new Intent().putExtra(LoginManager.EXTRA_EXPIRES, expires);
    }

    @Test
    public void facebookLogsInThenSharesTheText() throws Exception {
        host.call("share", UnityCallNativeReq.CALL_TYPE_ASYNC, 11, params(ShareParams.SharePlatformFacebook, ShareParams.ShareMediaTypeText));
        // The reply list stays empty after login, because the share is answered only once the
        // dialog returns.
        answer(started(LoginManager.ACTION_LOGIN), Activity.RESULT_OK, token(System.currentTimeMillis() + 60_000));
        assertTrue(host.replies.isEmpty());

        // Idling the main looper runs the work the login success posted, and that work opens the
        // share dialog; without the idle, started() would find no dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult dialog = started(ShareDialog.ACTION_SHARE);
        assertEquals("Snake scored 120 https://example.com/s", dialog.intent.getStringExtra(ShareDialog.EXTRA_QUOTE));
        assertEquals(Uri.parse("https://example.com/s"), dialog.intent.getParcelableExtra(ShareDialog.EXTRA_LINK));
        assertEquals("#snake", dialog.intent.getStringExtra(ShareDialog.EXTRA_HASHTAG));
        answer(dialog, Activity.RESULT_OK, new Intent());
        JSONObject reply = host.reply();
        assertEquals(11, reply.getLong("reqId"));
        assertEquals(200, reply.getInt("code"));

        // With a valid token the dialog opens at once; an error from it reaches Unity.
        host.call("share", UnityCallNativeReq.CALL_TYPE_ASYNC, 12, params(ShareParams.SharePlatformFacebook, ShareParams.ShareMediaTypeText));
        answer(started(ShareDialog.ACTION_SHARE), Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "offline"));
        assertEquals("offline", host.reply().getString("msg"));
    }

    @Test
    public void facebookLoginCancelledOrTokenExpiredOrMediaUnsupported() throws Exception {
        // A token one millisecond in the past counts as expired, so the share must clear it and
        // ask for a login.
        AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() - 1)));
        host.call("share", UnityCallNativeReq.CALL_TYPE_ASYNC, 11, params(ShareParams.SharePlatformFacebook, ShareParams.ShareMediaTypeText));
        assertNull("an expired token is logged out", AccessToken.getCurrentAccessToken());
        // Cancelling the login answers Unity with 501 and cancel, and the idle below proves that
        // no share dialog opens later.
        answer(started(LoginManager.ACTION_LOGIN), Activity.RESULT_CANCELED, null);
        JSONObject reply = host.reply();
        assertEquals(501, reply.getInt("code"));
        assertEquals("cancel", reply.getString("msg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());

        AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + 60_000)));
        // Video is rejected for Facebook before any dialog opens, even with a valid token.
        reply = share(params(ShareParams.SharePlatformFacebook, ShareParams.ShareMediaTypeVideo));
        assertEquals("not supported media type", reply.getString("msg"));
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    /**
     * Registers the LINE package with the shadow package manager so the installed check passes.
     * Before this call, a LINE share replies LINE not installed.
     */
    private void installLine() {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(host.activity.getPackageManager()).installPackage(line);
    }

    @Test
    public void lineSharesTextAndImages() throws Exception {
        assertEquals("LINE not installed", share(params(ShareParams.SharePlatformLine, ShareParams.ShareMediaTypeText)).getString("msg"));
        installLine();

        // A title containing # and ? checks that the text is encoded as a path segment: decoding
        // the segments must give back the exact text, so # cannot start a fragment and ? cannot
        // start a query.
        String reserved = new JSONObject(params(ShareParams.SharePlatformLine, ShareParams.ShareMediaTypeText))
                .put("title", "Snake #1? ").toString();
        assertEquals(200, share(reserved).getInt("code"));
        Intent text = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals(Arrays.asList("text", "Snake #1? scored 120 https://example.com/s"), text.getData().getPathSegments());
        assertTrue(text.getDataString().startsWith("line://msg/text/"));

        String remote = new JSONObject(params(ShareParams.SharePlatformLine, ShareParams.ShareMediaTypeImage))
                .put("imgUrl", "https://example.com/a.png").toString();
        assertEquals(200, share(remote).getInt("code"));
        assertEquals(Arrays.asList("image", "https://example.com/a.png"), shadowOf(host.activity).getNextStartedActivity().getData().getPathSegments());

        File shot = new File(host.activity.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        String local = new JSONObject(params(ShareParams.SharePlatformLine, ShareParams.ShareMediaTypeImage))
                .put("imgUrl", shot.getPath()).toString();
        assertEquals(200, share(local).getInt("code"));
        Intent send = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("jp.naver.line.android", send.getPackage());
        // The content URI is built from the FileProvider authority and a files root mapped to
        // getFilesDir(). Clearing sCache in setUp lets that root follow each test's own folder.
        assertEquals(Uri.parse("content://com.talvodex.snakegame.fileprovider/files/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Sharing must leave the source file unchanged.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(shot.toPath()));
    }

    @Test
    public void unknownPlatformsAndUnreadableRequestsAreErrors() throws Exception {
        // 7 matches none of the platforms the code handles.
        JSONObject reply = share(params(7, ShareParams.ShareMediaTypeText));
        assertEquals(501, reply.getInt("code"));
        assertEquals("not supported platform", reply.getString("msg"));
        // Malformed JSON and a null request both reply 501 rather than throwing.
        assertEquals(501, share("{not json").getInt("code"));
        assertEquals(501, share(null).getInt("code"));
    }

    @Test
    public void saveAlbumCopiesTheImageBeforeSharing() throws Exception {
        installLine();
        File shot = new File(host.activity.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // The shadow resolver gives the first insert into the image collection id 1 and the next
        // one id 2, which is why the failing stream below is registered under 2.
        shadowOf(host.activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
        String request = new JSONObject(params(ShareParams.SharePlatformLine, ShareParams.ShareMediaTypeImage))
                .put("imgUrl", shot.getPath()).put("saveAlbum", true).toString();

        assertEquals(200, share(request).getInt("code"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), album.toByteArray());
        // The insert must record image/png as the MIME type for this .png file.
        assertEquals("image/png", shadowOf(host.activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(Intent.ACTION_SEND, shadowOf(host.activity).getNextStartedActivity().getAction());

        // A copy that fails halfway is no save, so nothing is shared.
        shadowOf(host.activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        // Throws on the first byte, so the copy fails at once.
                        throw new IOException("no space left");
                    }
                });
        assertEquals("save album failed", share(request).getString("msg"));
        // The failed save stops the share before any ACTION_SEND is started.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }
}
