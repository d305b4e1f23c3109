/*
 * Stand-in for the Facebook SDK's session (com.facebook), whose sign-in service cannot be had here.
 * Opening a session that has an application id signs in at once (OPENED); one without fails
 * (CLOSED_LOGIN_FAILED). Publish permissions asked for are granted (OPENED_TOKEN_UPDATED), unless
 * a test has the user decline them (OPENED, with the cancellation).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Session {
    /** The signed-in account's friends, as "me/friends" lists them: none unless a test adds some. */
    public static final JSONArray ACCOUNT_FRIENDS = new JSONArray();
    /** Whether the user grants the publish permissions asked for: yes, unless a test says no. */
    public static boolean grantsPublishPermissions = true;
    private static Session sActiveSession;
    private final String applicationId;
    private final List<String> permissions = new ArrayList<String>();
    private StatusCallback callback;
    private SessionState state; // null until opened, and again once closed

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private String applicationId;

        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        /**
         * The audience and request code are ignored here, though the SDK applies them to the
         * permission request.
         */
        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    private Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public void openForRead(OpenRequest request) {
        callback = request.callback;
        if (TextUtils.isEmpty(applicationId)) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("no application id"));
        } else {
            setState(SessionState.OPENED, null);
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!grantsPublishPermissions) {
            setState(SessionState.OPENED, new FacebookOperationCanceledException("publish permissions declined"));
            return;
        }
        permissions.addAll(request.permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    /**
     * No status callback is called and the state goes back to null, unlike the SDK, which reports
     * the closed state.
     */
    public void closeAndClearTokenInformation() {
        state = null;
        permissions.clear();
    }

    /** Sign-in and permissions answer at once here, so no activity result is ever pending. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }
}
