// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be had here. The
// Facebook app answers through the activity's onActivityResult; each answer goes to the callback
// registered for its request code: cancelled, an error (EXTRA_ERROR set), or a success.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManager {
    public static final String EXTRA_ERROR = "error";

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * A later registration for the same request code replaces the earlier one.
     */
    public <R> void registerCallback(int requestCode, FacebookCallback<R> callback, Function<Intent, R> toResult) {
        // The SDK's CallbackManager has no such method; there, LoginManager and ShareDialog
        // register their own callbacks and parse the returned intent themselves.
        registrations.put(requestCode, new Registration<>(callback, toResult));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static final class Registration<R> {
        private final FacebookCallback<R> callback;
        private final Function<Intent, R> toResult;

        Registration(FacebookCallback<R> callback, Function<Intent, R> toResult) {
            this.callback = callback;
            this.toResult = toResult;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onSuccess(toResult.apply(data));
            }
        }
    }
}
