/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which cannot be had here: an image,
 * handed on by its path.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
    private String path;

    public void setImagePath(String path) {
        this.path = path;
    }

    public String toString() {
        return "image " + path;
    }
}
