/*
 * Receives the outcome of a share attempt: success, a user cancel, or an error message.
 */
package com.talvavia.snake.share;

public interface ShareCallback {
    void onSuccess();
    void onCancel();
    void onError(String msg);
}
