/*
 * Plays the game's side inside Robolectric. The constructor launches the manifest's launcher
 * activity and registers a NativeBridge callback that queues async replies. call and sync build
 * the request JSON the bridge takes. onUnityThread and reply keep idling the main looper while
 * they wait, since posted work only runs when the looper is idled.
 */
package com.talvavia.snake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.talvavia.snake.unity.NativeBridge;
import com.talvavia.snake.unity.UnityCallNativeReq;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Plays Unity's part in tests: starts the game as Android does and calls in through NativeBridge. */
public final class UnityHost {
    /**
     * One daemon thread named UnityMain runs every onUnityThread call in turn, and a call that
     * never ends does not keep the JVM alive.
     */
    private static final ExecutorService UNITY_THREAD = Executors.newSingleThreadExecutor(call -> {
        Thread thread = new Thread(call, "UnityMain");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Each entry is the reply's message JSON with reqId added, in arrival order.
     */
    public final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
    public final ActivityController<? extends Activity> controller;
    public final Activity activity;

    public UnityHost() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and becoming visible, with
            // the launch intent the system would use.
            controller = Robolectric.buildActivity(launcher, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        activity = controller.get();
        // The callback is set through a static call, so each new UnityHost sets it again for its
        // own queue; a reply that is not JSON throws an AssertionError on the replying thread.
        NativeBridge.SetGlobalCallback((reqId, msg) -> {
            try {
                replies.add(new JSONObject(msg).put("reqId", reqId));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    public UnityPlayer player() {
        // The player must be the content view's first child, or the cast fails.
        return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public String sync(String uri, String reqData) {
        // Sync calls carry reqId 0, and their answer is the bridge's return value.
        return call(uri, UnityCallNativeReq.CALL_TYPE_SYNC, 0, reqData);
    }

    public String call(String uri, int callType, long reqId, String reqData) {
        try {
            JSONObject req = new JSONObject().put("uri", uri).put("callType", callType).put("reqId", reqId);
            // A null reqData leaves the key out instead of sending a null value.
            if (reqData != null) {
                req.put("reqData", reqData);
            }
            return NativeBridge.unityCallNative(req.toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a call from Unity's own thread, as Unity does, running Android's main looper until it returns. */
    public static <T> T onUnityThread(Callable<T> call) throws Exception {
        // A call that waits for work posted to the main thread would never finish without idling,
        // so each 10 ms wait alternates with one idle.
        Future<T> result = UNITY_THREAD.submit(call);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                return result.get(10, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // still running: keep the main looper going
            } catch (ExecutionException e) {
                // The call's own exception is rethrown as it was; an Error stays wrapped in the
                // ExecutionException.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
    }

    /** Waits for the next async reply, running the main looper meanwhile. */
    public JSONObject reply() throws InterruptedException {
        // 100 polls of 50 ms give up after about 5 s without a reply.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject reply = replies.poll(50, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return reply;
            }
        }
        throw new AssertionError("no reply");
    }

    /** The messages sent to Unity so far. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
