// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be had here.
package com.facebook.share;

public interface Sharer {
    /**
     * Empty here; the SDK's Result gives the id of the post.
     */
    final class Result {
    }
}
