/*
 * Stand-in for the Facebook SDK (com.facebook), which cannot be had here: an operation the user
 * canceled.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
