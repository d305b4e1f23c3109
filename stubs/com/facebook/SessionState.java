/*
 * Stand-in for the Facebook SDK (com.facebook), which cannot be had here: the session states that
 * ShareFacebook names.
 */
package com.facebook;

public enum SessionState {
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED
}
