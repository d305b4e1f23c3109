/*
 * Stand-in for the Facebook SDK's web dialogs (com.facebook.widget), whose servers cannot be had
 * here. A dialog logs its action and parameters and completes as sent: a requests dialog with a
 * new "request" id, a feed dialog with a new "post_id".
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(action, parameters, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "feed", parameters);
        }
    }

    private WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
        this.action = action;
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * This completes before returning and never reports an error or cancellation, unlike the SDK,
     * whose dialog reports once the user finishes.
     */
    public void show() {
        Log.i("WebDialog", action + " " + parameters);
        Bundle values = new Bundle();
        values.putString(action.equals("feed") ? "post_id" : "request", UUID.randomUUID().toString());
        listener.onComplete(values, null);
    }
}
