/*
 * Stand-in for the Facebook SDK's graph requests (com.facebook), whose servers cannot be had here.
 * A request answers at once: it fails without an open session; "me/friends" lists
 * Session.ACCOUNT_FRIENDS; a photo upload is accepted.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Bitmap photo;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(Response response);
    }

    private Request(Session session, String graphPath, Bitmap photo, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.photo = photo;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, callback);
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, "me/photos", image, callback);
    }

    /**
     * Each request runs on its own and in order, whereas the SDK sends them together as one batch.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The callback runs on the calling thread before this returns, unlike the SDK, whose
     * executeAsync runs the request in a background task.
     */
    public void executeAsync() {
        Log.i("FacebookRequest", graphPath + " " + parameters);
        callback.onCompleted(execute());
    }

    private Response execute() {
        try {
            if (session == null || !session.isOpened()) {
                return new Response(new FacebookRequestError("session is not open"), null);
            }
            if (graphPath.equals("me/friends")) {
                return new Response(null, new JSONObject().put("data", Session.ACCOUNT_FRIENDS));
            }
            if (photo != null) {
                return new Response(null, new JSONObject().put("id", UUID.randomUUID().toString()));
            }
            return new Response(new FacebookRequestError("unknown request " + graphPath), null);
        } catch (JSONException e) {
            return new Response(new FacebookRequestError(e.getMessage()), null);
        }
    }
}
