/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which cannot be had here: a text.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
    private final String text;

    public WXTextObject(String text) {
        this.text = text;
    }

    public String toString() {
        return "text \"" + text + "\"";
    }
}
