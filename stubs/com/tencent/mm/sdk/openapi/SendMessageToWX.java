/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which cannot be had here: a request
 * that sends a message to a chat or to the timeline.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public String transaction;
        public int scene;
    }
}
