// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be had here. There is
// no current token until a login result or a test sets one.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final Date expires;

    public AccessToken(Date expires) {
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only kept in memory here, unlike the SDK, which also caches the token.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
