// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be had here.
package com.facebook;

public class FacebookException extends RuntimeException {
    /**
     * Only this constructor exists here; the SDK's FacebookException has several more.
     */
    public FacebookException(String message) {
        super(message);
    }
}
