/*
 * Stand-in for the Facebook SDK (com.facebook), which cannot be had here: who sees what is
 * published.
 */
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
