/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which cannot be had here. The API it
 * makes tells WeChat installed when the package manager knows the package "com.tencent.mm", and
 * logs under "WXAPI" each request that it would hand to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.util.Log;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                Log.i("WXAPI", "registered app " + id);
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            // This only logs and returns true, whereas the SDK hands the request on to the WeChat
            // app.
            public boolean sendReq(SendMessageToWX.Req req) {
                String content = req.message.mediaObject.toString();
                if (req.message.thumbData != null) {
                    BitmapFactory.Options thumb = new BitmapFactory.Options();
                    thumb.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length, thumb);
                    content += ", thumbnail " + thumb.outWidth + "x" + thumb.outHeight;
                }
                Log.i("WXAPI", "send to scene " + req.scene + " (" + req.transaction + "): " + content);
                return true;
            }
        };
    }
}
