/*
 * Shares through a Facebook session and reports each outcome once through
 * ShareWrapper.onShareResult. share stores the request map and opens a read session if none is
 * active or open; mCallback then runs doShare, or doShare runs at once if the session is already
 * open. doShare picks a path by the image path: a text share fetches the friend list and opens an
 * app-request dialog that suggests friends, and an image share first makes sure both publish
 * permissions are granted. A permission grant comes back through mCallback as
 * OPENED_TOKEN_UPDATED, which uploads the photo. handleActivity must receive the host Activity's
 * activity results, or login and permission requests never complete.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.android.Util;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shares text or an image through the Facebook session API. Text-only shares turn into an
 * app-request dialog aimed at friends without the app, image shares upload a photo. Results go
 * back through ShareWrapper.onShareResult with the ShareWrapper result codes.
 */
public class ShareFacebook implements InterfaceShare {

	private static final String LOG_TAG = "ShareFacebook";
	/**
	 * Static, so setDebugMode on any instance switches debug logging for all of them; LogD prints
	 * only while it is true.
	 */
	private static boolean mDebug = false;
	
	/**
	 * The most recently constructed instance; every asynchronous callback reports its result with
	 * this object as the source.
	 */
	private static ShareFacebook mAdapter = null;
	private static Activity mContext = null;
	/**
	 * Holds only the map from the latest share call, and mCallback reads it later. A second share
	 * before the first one completes replaces what the callback sees.
	 */
	private HashMap<String, String> mShareInfo;
	
	/**
	 * Stays empty until configDeveloperInfo runs; every session built here, including the
	 * replacement after a failed login, uses this value.
	 */
	private String mFacebookAppID = "";
	/**
	 * shareImage uploads directly only when the session holds both permissions, as checked with
	 * containsAll; holding either one alone still triggers a permission request.
	 */
	private static final List<String> FACEBOOK_PUBLISH_PERMISSIONS =
			Arrays.asList("publish_actions", "publish_stream"); 
	
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	/**
	 * Request code for the publish-permission activity; its result reaches the session only
	 * through handleActivity.
	 */
	public static final int REAUTH_ACTIVITY_CODE = 100;
	
	/**
	 * Keys read from the share map; an empty or missing image path selects the text path.
	 */
	private static String KEY_TEXT = "SharedText";
	private static String KEY_IMAGE_PATH = "SharedImagePath";
	
	protected static void LogD(String msg) {
		if(mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	/**
	 * Logs whatever the debug flag is, unlike LogD.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg);
		e.printStackTrace();
	}
	
	/**
	 * The context must be an Activity, because of the cast; each construction replaces the static
	 * context and adapter.
	 */
	public ShareFacebook(Context context) {
		mContext = (Activity) context;
		mAdapter = this;
		Util.SetContext(mContext);
	}
	
	
	@Override
	public void configDeveloperInfo(HashMap<String, String> cpInfo) {
		LogD("share facebook init dev info " + cpInfo.toString());
		try {
			mFacebookAppID = cpInfo.get("FacebookAppID");
            createNewSession(mContext, mFacebookAppID);
		} catch (Exception e) {
			LogE("init dev error", e);
		}
	}
	
	/**
	 * One callback serves both the read login started in share and the publish-permission request
	 * made in requestPublishPermissions, so each state has to be read as belonging to either flow.
	 */
	private Session.StatusCallback mCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			LogD("now state is " + state.toString());

			switch (state) {
			case OPENED:
				// An exception here means a publish permission request was declined or failed, so
				// the result is reported instead of asking for the permission again.
				if (exception != null) {
					ShareWrapper.onShareResult(mAdapter, exception instanceof FacebookOperationCanceledException ? ShareWrapper.SHARERESULT_CANCEL : ShareWrapper.SHARERESULT_FAIL, "publish permission not granted");
					break;
				}
				doShare();
				break;
			// Reached after publish permissions are granted on an open session. It uploads
			// straight away, reading the text and path from the latest share map, without going
			// back through doShare.
			case OPENED_TOKEN_UPDATED:
				String sharedText = mShareInfo.get(KEY_TEXT);
				String sharedImagePath = mShareInfo.get(KEY_IMAGE_PATH);
				postPicture(sharedText, sharedImagePath);
				break;
			// Replacing the session with a new, unopened one means the next share goes down the
			// not-opened branch and tries to log in again.
			case CLOSED_LOGIN_FAILED:
				// discard the failed session and create a fresh one
				LogD("login failed");
				session.closeAndClearTokenInformation();
				Session.setActiveSession(null);
				createNewSession(mContext, mFacebookAppID);
				ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_FAIL, "login failed");
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void share(HashMap<String, String> cpInfo) {
		LogD("facebook share : " + cpInfo.toString());
		mShareInfo = cpInfo;

		try {
			Session session = Session.getActiveSession();
			if (session == null) {
				session = createNewSession(mContext, mFacebookAppID);
				Session.OpenRequest openRequest = new Session.OpenRequest(
						mContext).setCallback(mCallback);
				session.openForRead(openRequest);
				return;
			}
			if (!session.isOpened()) {
				// not authorized, re-login now
				Session.OpenRequest openRequest = new Session.OpenRequest(
						mContext).setCallback(mCallback);

				session.openForRead(openRequest);
				return;
			}
		} catch (Exception e) {
			LogE("open session error", e);
			ShareWrapper.onShareResult(this, ShareWrapper.SHARERESULT_FAIL, "open session error");
			return;
		}
		
		doShare();
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}
	
	@Override
	public String getSDKVersion() {
		return "3.6.0";
	}

	@Override
	public String getPluginVersion() {
		return "1.0.0";
	}
	

	/**
	 * Builds the session and makes it the active one but does not open it; the callers decide
	 * whether to open it.
	 */
	private Session createNewSession(Context context, String appID) {
		Session session = new Session.Builder(context).setApplicationId(appID)
				.build();

		Session.setActiveSession(session);
		return session;
	}
	
	/**
	 * Exceptions thrown here synchronously become SHARERESULT_FAIL. Failures in the asynchronous
	 * requests and dialogs are reported by their own callbacks instead.
	 */
	private void doShare() {
		
		try {
			String sharedText = mShareInfo.get(KEY_TEXT);
			String sharedImagePath = mShareInfo.get(KEY_IMAGE_PATH);

			if (TextUtils.isEmpty(sharedImagePath)) {
				shareText(sharedText);

			} else {
				shareImage(sharedText, sharedImagePath);
			}

		} catch (Exception e) {
			LogE("do share error occur", e);
			ShareWrapper.onShareResult(this, ShareWrapper.SHARERESULT_FAIL, "share error occur");
		}
	}
	
	private void shareText(final String sharedText) {
		// The session is captured now, and the friends callback compares it with the active
		// session to detect a logout or replacement in the meantime.
		final Session session = Session.getActiveSession();

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// The request is only built here. Its parameters are attached and it is executed
				// after this statement, inside the same main-thread runnable.
				Request friendsFilterGraphPathRequest = Request.newGraphPathRequest(session, "me/friends", new Request.Callback() {
					
					@Override
					public void onCompleted(Response response) {

						FacebookRequestError error = response.getError();
						
						if(error != null) {
							LogD("request friends info error" + error.getErrorMessage());
							ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_INVITE_FAIL, "request friends info error");
						}
						else if(session == Session.getActiveSession())  {
							if (response != null) {
								JSONArray jsonArray = (JSONArray) response.getGraphObject().getProperty("data");
								
								// Worked example: for three friends where two entries carry
								// installed, one ID is suggested. For three friends that all carry
								// it, the list is empty and the result is
								// NO_UNINSTALL_APP_FRIENDS_FAIL.
								if(jsonArray.length() > 0)
								{
									ArrayList<String> suggestedFriendIDs = new ArrayList<String>();
									for(int i=0; i < jsonArray.length(); i++)
									{
										JSONObject friendInfo = jsonArray.optJSONObject(i);
										if(friendInfo != null){
											LogD("Facebook user : " + friendInfo.toString());
									
											// A friend entry without the installed key counts as
											// not having the app, so it becomes a suggestion.
											if(!friendInfo.has("installed")){
												suggestedFriendIDs.add(friendInfo.optString("id"));
											}
										}
									}
									
									if(!suggestedFriendIDs.isEmpty())
									{
										Bundle bundle = new Bundle();
								        bundle.putString("message", sharedText);
										// The IDs are joined with commas, so IDs 11 and 22 become
										// "11,22".
										bundle.putString("suggestions", TextUtils.join(",", suggestedFriendIDs.toArray(new String[suggestedFriendIDs.size()])));
										
										
										WebDialog requestsDialog = (new WebDialog.Builder(
												mContext, session,
												"apprequests", bundle))
												.setOnCompleteListener(
														new WebDialog.OnCompleteListener() {

															@Override
															public void onComplete(
																	Bundle values,
																	FacebookException error) {

																if (error != null) {
																	// Case A: Error launching the dialog or
																	// sending request.
																	if (error instanceof FacebookOperationCanceledException) {
																		LogD("invite fb friends : request cancelled");
																		ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_CANCEL, "cancelled invite friends");
																	} else {
																		LogD("invite fb fiends error : " + error.getLocalizedMessage());
																		// Errors other than cancellation report
																		// SHARERESULT_INVITE_FAIL, and
																		// so does pressing Skip below. Callers cannot tell
																		// the two apart by code.
																		ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_INVITE_FAIL, "invite fb friends error occur");
																	}
																} else {
																	String requestId = values
																			.getString("request");
																	if (requestId != null) {
																		LogD("invite fb friends id : " + requestId);
																		ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_INVITE_SUCCESS, "invite friends success");
																	} else {
																		// User clicked the Skip button
																		ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_INVITE_FAIL, "request cancelled by user.");
																	}
																}
															}
														}).build();
										// No result is reported here; the dialog's listener
										// reports exactly one outcome.
										requestsDialog.show();
									}else
									{
										LogD("user don't have uninstall app friends.");
										// Friends exist but all have the app installed. An
										// empty friend list reports NO_FRIENDS_FAIL below.
										ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_NO_UNINSTALL_APP_FRIENDS_FAIL, "user don't have uninstall app friends.");
									}
								}else
								{
									LogD("user dont have friends");
									ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_NO_FRIENDS_FAIL, "user dont have friends");
								}
							}
						}
						else {
							ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_INVITE_FAIL, "session changed while requesting friends info");
						}
					}
				});
				
				
				Bundle params = new Bundle();  
				// Asking for the installed field is what lets the loop above tell app users apart
				// by the presence of that key.
				params.putString("fields", "installed");
				friendsFilterGraphPathRequest.setParameters(params);  
				// Runs asynchronously; the outcome arrives in onCompleted above.
				Request.executeBatchAsync(friendsFilterGraphPathRequest);
			}
		});

	}
	
	/**
	 * If either publish permission is missing, nothing is uploaded here. mCallback continues the
	 * share: OPENED_TOKEN_UPDATED posts the picture, and OPENED with an exception reports cancel
	 * or fail.
	 */
	private void shareImage(String sharedText, String sharedImagePath) {
		Session session = Session.getActiveSession();
		List<String> permissions = session.getPermissions();
		if (!permissions.containsAll(FACEBOOK_PUBLISH_PERMISSIONS)) {
			// Request publish permission
			requestPublishPermissions(session);
		}
		else {
			postPicture(sharedText, sharedImagePath);
		}
	}

	/**
	 * With a null session, nothing is requested and no result is reported.
	 */
	private void requestPublishPermissions(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					mContext, FACEBOOK_PUBLISH_PERMISSIONS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(REAUTH_ACTIVITY_CODE);
			// The request code REAUTH_ACTIVITY_CODE tags the permission activity, whose result
			// handleActivity forwards to the session.
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}
	
	/**
	 * Runs on the calling thread up to decoding and building the request; only executeAsync is
	 * moved onto the main thread.
	 */
	private void postPicture(String msg, String imagePath) {

		File picFile = new File(imagePath);
		// Reports SHARERESULT_FAIL and stops when the file is missing. The existence check happens
		// before the bitmap is decoded.
		if (!picFile.exists()) {
			LogD("postPicture : image does not exist");
			ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_FAIL, "image does not exist");
			return;
		}

		// Upload the image with the message attached
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		// Uses whatever session is active when the request is built, not the one checked in
		// shareImage.
		final Request photoRequest = Request.newUploadPhotoRequest(
				Session.getActiveSession(), bitmap, new Request.Callback() {
					
					@Override
					public void onCompleted(Response response) {
						 if (response.getError() == null) {
							 ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_SUCCESS, "upload success.");
					        } else {
					        	  FacebookRequestError error = response.getError();
					        	  ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_FAIL, error.getErrorMessage());
					        }
					}
				});
		
		// The message is added to the request's own parameter bundle, so it is sent along with the
		// photo upload.
		photoRequest.getParameters().putString("message", msg);
		

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				photoRequest.executeAsync();
			}
		});
	}
	
	/**
	 * Posts through a feed dialog, passing imagePath as the picture parameter. A post_id in the
	 * result means success, its absence or the "x" button means cancel, and any other error means
	 * fail.
	 */
	private void publishByFeedDialog(String sharedText, String imagePath) {

		final Bundle params = new Bundle();
		params.putString("description", sharedText); // set text
		params.putString("picture", imagePath); // set image

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
						mContext, Session.getActiveSession(), params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								if (error == null) {
									// When the story is posted, echo the
									// success
									// and the post Id.
									final String postId = values
											.getString("post_id");
									if (postId != null) {
										LogD("posted stroy, id: " + postId);
										ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_SUCCESS, "share image success");
									} else {
										// User clicked the Cancel button
										LogD("user clicked the cancel button");
										ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_CANCEL, "feed dialog publish cancelled");
									}
								} else if (error instanceof FacebookOperationCanceledException) {
									// User clicked the "x" button
									LogD("user clicked the \"x\" button");
									ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_CANCEL, " \"x\" button");
									
								} else {
									// Generic, ex: network error
									LogD("error posting story.");
									ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_FAIL, "error posting story");
								}
							}
						}).build();
				feedDialog.show();
			}
		});

	}
	
	/**
	 * Static, so the host Activity can call it from onActivityResult; the login and permission
	 * results then reach the session, which in turn drives mCallback.
	 */
	public static void handleActivity(int requestCode, int resultCode, Intent intent) {
		// Nothing waits for the result once no session is active, for example after logout.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(mContext, requestCode, resultCode, intent);
		}
	}
	
	/**
	 * After this, no session is active, so the next share takes the null branch and builds a new
	 * session from the stored app ID.
	 */
	public void logout() {
		Session session = Session.getActiveSession(); 
		if (session != null) { 

		    session.closeAndClearTokenInformation(); 

		    Session.setActiveSession(null);
		} 
	}
}
