/*
 * Each non-blank line not starting with # goes through call on the host's Unity thread. The loop
 * then drains async replies and prints any new messages to Unity. call finds a public method by
 * name and fills each parameter with the activity or with words from the line. convert turns each
 * word into the parameter's primitive type. Robolectric's main looper only advances when idled, so
 * every wait here idles it first.
 */
package com.talvavia.snake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvavia.snake.google.ShadowCredentialManager;
import com.talvavia.snake.google.ShadowGooglePlayServices;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start's example. No Unity engine can be had, so this plays its part under Robolectric: it
 * starts SnakeUnityPlayerActivity as Android does, hands NativeBridge a callback that prints each
 * async reply, then makes each call of the calls file named by -Dcalls the way Unity's
 * AndroidJavaClass and AndroidJavaObject do, from one thread of its own as Unity does. A line is "class method arguments"; the current
 * activity is passed where a method takes one, and a method with one other parameter takes the
 * rest of the line. It prints what each call returns and each message sent to Unity. The device
 * has no Google account (ShadowCredentialManager) and has Google Play services
 * (ShadowGooglePlayServices).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCredentialManager.class, ShadowGooglePlayServices.class},
        instrumentedPackages = "com.google.android.gms.common")
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        UnityHost host = new UnityHost();
        System.out.println("started " + host.activity.getClass().getName()
                + ", splash shown: " + (host.player().getChildCount() > 0));
        // install needs the application from the set-up activity and runs before any call, so the
        // calls already see Play services and the advertising-id service.
        ShadowGooglePlayServices.install(host.activity.getApplication());
        System.out.println("Google Play services' advertising id: " + ShadowGooglePlayServices.advertisingId);
        int messagesShown = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // With a limit of 3 the arguments stay one string: "com.a.B share x y" gives
            // ["com.a.B", "share", "x y"].
            String[] parts = line.split("\\s+", 3);
            System.out.println("> " + line);
            Object returned = UnityHost.onUnityThread(() -> call(host.activity, parts[0], parts[1], parts.length > 2 ? parts[2] : ""));
            System.out.println("  returned: " + returned);
            // Async replies arrive on the main looper or on worker threads; wait until they stop.
            for (int quiet = 0; quiet < 5; ) {
                shadowOf(Looper.getMainLooper()).idle();
                JSONObject reply = host.replies.poll(20, TimeUnit.MILLISECONDS);
                if (reply == null) {
                    quiet++;
                    continue;
                }
                quiet = 0;
                System.out.println("  async reply: " + reply);
            }
            // unityMessages returns everything logged so far, so messagesShown holds how many were
            // printed and only newer ones are shown.
            List<String> messages = UnityHost.unityMessages();
            for (; messagesShown < messages.size(); messagesShown++) {
                System.out.println("  sent to Unity: " + messages.get(messagesShown));
            }
        }
    }

    private static Object call(Activity activity, String className, String methodName, String text) throws Exception {
        Class<?> type = Class.forName(className);
        // getMethods includes inherited public methods, and the first one with the name is taken
        // whatever its parameters.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            // plain counts the parameters the activity cannot fill; when it is exactly one, the
            // whole rest of the line, spaces included, is that argument.
            long plain = Arrays.stream(params).filter(p -> !p.isInstance(activity)).count();
            // Otherwise the words are used in order: for (Activity, String, int) and "abc 7", args
            // becomes [activity, "abc", 7].
            String[] values = plain == 1 ? new String[]{text} : text.split("\\s+");
            Object[] args = new Object[params.length];
            for (int i = 0, next = 0; i < params.length; i++) {
                args[i] = params[i].isInstance(activity) ? activity : convert(params[i], values[next++]);
            }
            // An instance method gets a new object from the public no-argument constructor on
            // every call.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getConstructor().newInstance();
            return method.invoke(target, args);
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }

    // Only boolean, int and long are parsed; parseBoolean gives false for anything but "true" in
    // any case, and every other type gets the word itself.
    private static Object convert(Class<?> type, String value) {
        if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        }
        return value;
    }
}
