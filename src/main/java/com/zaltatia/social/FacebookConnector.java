/*
 * Connects the Facebook Android SDK session to native game code. Login, logout, invite and data
 * requests run on the UI thread, and each result reaches native functions through runnables queued
 * on the GLSurfaceView's thread. The activity and surface view are static fields shared by all
 * instances and static methods, so setGLSurfaceView must be called before any result is reported.
 * Three StatusCallback objects route session changes: one reports the token after a user login,
 * one reports once at start-up whether a session could be opened, and one only detaches itself.
 * Profile and friend requests resolve avatar redirect targets on background threads before
 * anything is reported.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookConnector {
	/**
	 * Used for the invite dialog's toasts and for SessionStore.clear on logout.
	 */
	private Context context;	

	
	/**
	 * Static, so each constructor call overwrites it for every instance.
	 */
	private static Bundle savedInstanceState;

	private String[] permissions;	

	
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * statusCallBackInit and statusCallBackFirst detach themselves with removeCallback. That works
	 * because these fields hold the very instance that was registered; passing a fresh callback
	 * object would leave the registered one attached.
	 */
	private Session.StatusCallback statusCallBackInit = new SessionStatusCallbackInit();
	private Session.StatusCallback statusCallBackFirst = new SessionStatusCallbackFrist();
	

	/**
	 * Static so the inner callbacks and the runnables they post can reach it. The constructor sets
	 * it.
	 */
	private static Activity activity = null;
	private static GLSurfaceView mGLSurfaceView = null;

	/**
	 * Writes a static field, so the view is also used by static methods such as getInfoProfile's
	 * report.
	 */
	public void setGLSurfaceView(GLSurfaceView gl) {
		mGLSurfaceView = gl;
	}
	
	/**
	 * Reuses the SDK's active session if there is one. Otherwise it restores one from
	 * savedInstanceState, or falls back to a new Session, and makes it active.
	 */
	public FacebookConnector(String appId, Activity activity, Context context,
			String[] permissions, Bundle savedInstanceState) {

		this.context = context;
		this.permissions = permissions;

		FacebookConnector.activity = activity;
		FacebookConnector.savedInstanceState = savedInstanceState;
		
		// session open and keep session

		Session session = Session.getActiveSession();
		if (session == null) {

			if (savedInstanceState != null) {
				// May return null, which the next check turns into a fresh Session.
				session = Session.restoreSession(activity, null, statusCallBackFirst,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(activity);
			}
			Session.setActiveSession(session);
		}
		// Only a session that already holds a cached token is opened here. Any other session waits
		// for login() or validConnectedInit().
		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
	        session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallBackFirst));
	    }

	}

	// session state callback
	public class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(final Session session, SessionState state,
				Exception exception) {
			// Only the opened state acts, and this callback stays registered. The toast is posted
			// to the UI thread, and the token goes to native code through the GL queue.
			if (session.isOpened()) {				
				activity.runOnUiThread(new Runnable(){	public void run(){
					Toast.makeText(activity, "Đăng nhập thành công", Toast.LENGTH_LONG).show()  ;		
				}});
				doNativeSetTokenFacebook(session.getAccessToken());
			}
		}
	};
	
	/**
	 * Reports start-up status to native code: 1 with the token when opened, or 0 with "invalid"
	 * when closed. Intermediate states such as opening report nothing and keep the callback
	 * waiting. After either report it removes itself, so later state changes are not reported
	 * twice.
	 */
	public class SessionStatusCallbackInit implements Session.StatusCallback {

		@Override
		public void call(final Session session, SessionState state,
				Exception exception) {
			if (session.isOpened()) {								
					Log.d("login init faceook","login init opened facebook");														
					doNativeValidInitFace(1, session.getAccessToken());
					session.removeCallback(statusCallBackInit);				
			} else if (session.isClosed()) {
				Log.d("login init faceook","login closed facebook");
				doNativeValidInitFace(0,"invalid");
				session.removeCallback(statusCallBackInit);		
			}			
			
		}
	};
	
	/**
	 * Does nothing but remove itself on its first call, so it fires at most once per registration.
	 */
	public class  SessionStatusCallbackFrist  implements Session.StatusCallback{
		@Override
		public void call(final Session session, SessionState state,
				Exception exception) {
			session.removeCallback(statusCallBackFirst);
	}
	}

	public void onStart() {
		
	}

	public void onStop() {
	}
	

	// check session opened
	public boolean isSessionValid() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			return true;
		}
		return false;
	}
	

	
	// get access token in the current user session
	public String getTokenFacebook() {
		// Returns an empty string when there is no active session or it is not open.
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			return session.getAccessToken();		
		}
		return "";

	}

	// login
	public void login() {
		Session session = Session.getActiveSession();
		// A session that is neither opened nor closed, such as a freshly created one, is opened in
		// place on the UI thread. An opened or closed session goes through openActiveSession with
		// login UI allowed.
		if (!session.isOpened() && !session.isClosed()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					session.openForRead(new Session.OpenRequest(activity)
							.setCallback(statusCallback));
				}
			});
			
		} else {
			Session.openActiveSession(activity, true, statusCallback);
		}
	}
	
	// logout
	public void logout() {
		final Session session = Session.getActiveSession();
		// Logout only acts on a session that is not already closed. The cached token is cleared
		// before the toast and SessionStore.clear are posted to the UI thread.
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "Đã đăng xuất khỏi facebook!", Toast.LENGTH_LONG).show();					
					SessionStore.clear(context);					
				}
			});
			
		}
	}
	
	public void validConnectedInit(){
		Session session = Session.getActiveSession();
		// Same branching as login(), but with statusCallBackInit, so the outcome reaches
		// nativeValidInitFace rather than nativeSetTokenFacebook.
		if (!session.isOpened() && !session.isClosed()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					session.openForRead(new Session.OpenRequest(activity)
							.setCallback(statusCallBackInit));
				}
			});
			
		} else {
			Session.openActiveSession(activity, true, statusCallBackInit);
		}
	}
	
	public static native void nativeValidInitFace(final int init, final String token);
	
	// get profile

	public static void getInfoProfile() {
		
		final Session session = Session.getActiveSession();

		// Returns quietly without an open session, and native code is never told.
		if (session == null || !session.isOpened())
			return;
		Bundle params = new Bundle();
		params.putString("fields", "name,picture");

		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(final GraphUser user, Response response) {
				if (response != null) {
					// This callback runs on the main thread, where the avatar lookup, a network
					// call, is refused; the lookup and the report run on a thread of their own.
					new Thread(new Runnable(){	public void run(){
						// Any exception here is swallowed, so a failed lookup reports nothing to
						// native code.
						try {
							final String userName = user.getName();
							String userUID = user.getId();
							final String userLink = user.getLink();	
							
							// Built from the user's id. The helper turns it into the redirect
							// target, or an empty string if there is none.
							String addressAvatarRaw = "http://graph.facebook.com/"+userUID+"/picture";
							String addressAvatar = getAvatarUrl(addressAvatarRaw);
							Log.i("sername",userName+userUID+addressAvatar);
							doNativeLoadDataUserDone(userName,userUID,addressAvatar,userLink);						
							
						} catch (Exception e) {

						}
					}}).start();
				}
			}
		});

	}
	
	// function get list friend
	public void getFriendList() {
		// Everything runs on the UI thread. The request itself is sent asynchronously by
		// executeBatchAsync.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {				
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					// Selects only friends who also use the app (is_app_user = 1). Only uid and
					// name are read from each row.
					String query = "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) AND is_app_user = 1";
					Bundle params = new Bundle();
					params.putString("q", query);

					Request request = new Request(session,
							"/fql", params, HttpMethod.GET,
							new Request.Callback() {
								public void onCompleted(Response response) {
									try {
										GraphObject go = response
												.getGraphObject();
										// If the response carries an error, this chain throws. The
										// catch below then prints it and no list is reported.
										JSONObject jso = go.getInnerJSONObject();
										JSONArray arr = new JSONArray(
												jso.getString("data"));
										// The three arrays are parallel: slot i of each belongs to
										// the same friend. For 3 friends, three arrays of length 3
										// are made and three lookup threads start. For 0 friends,
										// the report is sent at once with empty arrays.
										int sizeListFriend = arr.length();
										String[] idList = new String[sizeListFriend];
										String[] userNameList = new String[sizeListFriend];
										String[] avatarList = new String[sizeListFriend];
										Thread[] lookups = new Thread[sizeListFriend];
										for (int i = 0; i < sizeListFriend; i++) {
											String id = arr.getJSONObject(i)
													.getString("uid");
											idList[i] = id;

											String urlFacebook = "http://graph.facebook.com/"
													+ id
													+ "/picture";

											// Starts a thread that fills avatarList[i] later, so
											// the slot stays null until that thread finishes.
											lookups[i] = getAvatarUrl(urlFacebook, avatarList, i);

											String userName = arr
													.getJSONObject(i).getString(
															"name");
											userNameList[i] = userName;
										}
										// The list is reported once every avatar lookup has
										// answered; a thread of its own waits for them, not the
										// main thread that runs this callback.
										new Thread(new Runnable(){	public void run(){
											// If the waiting thread is interrupted, it stops
											// joining and reports at once, so some avatar slots
											// may still be null.
											try {
												for (Thread lookup : lookups)
													lookup.join();
											} catch (InterruptedException e) {
											}
											doNativeLoadDataFriendDone(
													userNameList, idList,
													avatarList);
										}}).start();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					Request.executeBatchAsync(request);

				}
			}
		});
	}

	// invite friends through the requests dialog
	public void inviteFriend() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					Bundle params = new Bundle();
					params.putString("message",
							"Mình chơi Farmery hay lắm, bạn chơi cùng mình nha !");

					WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
							activity, session, params))
							.setOnCompleteListener(
									new WebDialog.OnCompleteListener() {

										@Override
										public void onComplete(Bundle values,
												FacebookException error) {
											// Four outcomes, each shown as a short toast:
											// cancelled by the user, any other error, success with
											// a request id, and completion without an id.
											if (error != null) {
												if (error instanceof FacebookOperationCanceledException) {
													Toast.makeText(context,
															"Hủy ",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(context,
															"Lỗi mạng ",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												final String requestId = values
														.getString("request");
												// A completion with no error but no request id is
												// treated like a cancel and shows the same text.
												if (requestId != null) {
													Toast.makeText(context,
															"Thực hiện thành công",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(context,
															"Hủy",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}
									}).build();
					requestsDialog.show();
				}

			}
		});
	}

	// resolves the redirect target of a picture URL; empty string on failure
	private static String getAvatarUrl(String address) {
		// Returns the Location header of the first response without following it. An empty string
		// comes back on a bad URL, an I/O error or a missing header.
		String strNewLocaltion = "";
		try {
			URL url = new URL(address);
			// setFollowRedirects is a static switch on HttpURLConnection, so it also turns off
			// automatic redirects for every connection the process opens later.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			strNewLocaltion = con.getHeaderField("Location");
			con.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (strNewLocaltion == null)
			strNewLocaltion = "";
		return strNewLocaltion;
	}

	// resolves the redirect target on a background thread and stores it in list[index]
	private static Thread getAvatarUrl(final String address,
			final String[] list, final int index) {
		// One thread per call, returned started. list[index] is written when the request finishes,
		// so the caller joins the thread before it reads the list.
		Thread thr = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String strNewLocaltion = "";
				try {
					URL url = new URL(address);
					HttpURLConnection.setFollowRedirects(false);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					strNewLocaltion = con.getHeaderField("Location");
					con.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (strNewLocaltion == null)
					strNewLocaltion = "";
				// Each thread writes only its own index, so no two threads share a slot.
				list[index] = strNewLocaltion;
			}
			
		});
		thr.start();
		return thr;
	}

	// the functions below pass results to native code on the GL thread
	public static  void doNativeLoadDataUserDone(final String userName, final String uId,final String avatar,final String linkFace) {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeLoadDataUserDone(userName,uId,avatar,linkFace);
			}
		});
	}
	/**
	 * The arrays are queued by reference, so callers must not change them after this call.
	 */
	public void doNativeLoadDataFriendDone(final String[] nameList,final String[] idList,final String[] avatarList) {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeLoadDataFriendDone(nameList,idList,avatarList);
			}
		});
	}

	public void doNativeGetProfileOwner() {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeGetProfileOwner();
			}
		});
	}

	public void doNativeSetTokenFacebook(final String token) {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeSetTokenFacebook(token);
			}
		});
	}
	
	public void doNativeValidInitFace(final int init, final String token) {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeValidInitFace(init,token);
			}
		});
	}
	// native callbacks receiving the loaded data

	public static native void nativeLoadDataUserDone(String userName,String uId,String avatar,String linkFace);

	public static native void nativeLoadDataFriendDone(String[] nameList,String[] idList, String[] avatarList);

	public static native void nativeGetProfileOwner();

	public static native void nativeSetTokenFacebook(final String token);
}
