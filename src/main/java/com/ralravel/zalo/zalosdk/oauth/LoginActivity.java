/*
 * Login screen that builds its channel buttons from a server-provided list and starts the matching
 * ZaloOAuth flow when one is tapped. The list is kept in the "zacPref" preferences until an expiry
 * time. onCreate either rebuilds the screen from that cache or runs GetLoginChannelTask, which
 * shows a spinner, fetches the list and stores it with its expiry, forced channel and warning text
 * before setUpLayout adds the rows. Taps go through onClick, which first revalidates the stored
 * session when the tapped channel was the last one used, and otherwise calls trapListener or opens
 * the Zing ID form. LoginListener wraps the listener taken from the authenticator, saving or
 * clearing the Zing account name and finishing the activity on success.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.zalo.zalosdk.R;
import com.ralravel.zalo.zalosdk.common.DimensionHelper;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth.ValidateOAuthCodeCallback;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth.ZALO_LOGIN_CHANNEL;
import com.ralravel.zalo.zalosdk.payment.direct.PaymentAlertDialog.OnCancelListener;
import com.ralravel.zalo.zalosdk.payment.direct.PaymentAlertDialog.OnOkListener;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener{

	/**
	 * Listener taken from the authenticator in onCreate. Every login outcome, including the
	 * session shortcut in onClick, is passed to it.
	 */
	OAuthCompleteListener listener;
	LinearLayout loginContainer;
	LinearLayout retryContainer;
	TextView retryButton;
	View loginZingIDForm;
	View back_login_form;
	TextView title;
	ProgressBar progress_loading;
	Button submitZingMeButton;
	/**
	 * Insert position for the next channel row in loginContainer. Each row is added at this index
	 * and the index then grows, so rows keep list order ahead of children the layout already had.
	 * A later setUpLayout call places its rows after the earlier ones.
	 */
	int viewIndex = 0;
	
	/**
	 * Cells built by setUpLayout, kept so forceLogin can click them. Each one stays null if the
	 * channel list had no such channel.
	 */
	View lg_zalo;
	View lg_fb;
	View lg_google;
	View lg_zing;
	View lg_guest;
	View header_line;
	
	String guest_channel_title;
	/**
	 * Count of guest logins, loaded from "zacPref" in onCreate and saved in onStop; trapListener
	 * uses it to decide when warningMsg is shown.
	 */
	int guest_login_count;
	
	/**
	 * Multiplier applied to every size built in code. The cast to int truncates it.
	 */
	int oneDp;
	/**
	 * Name saved by the last successful Zing login; enableZingIDForm uses it to fill an empty name
	 * field.
	 */
	String zingIDUserName;
	/**
	 * Name submitted in the Zing form, which LoginListener stores only if that login succeeds.
	 */
	String zing_me_acc;
	/**
	 * Text of the guest-login warning. It is empty when the reply had none.
	 */
	String warningMsg;
	
	/**
	 * Most recently resumed instance; set in onResume and cleared by forceOffActivity.
	 */
	private static LoginActivity loginActivity = null;
	
	private static BroadcastRev receiver = new BroadcastRev();
	/**
	 * The unregister runs inside try, so any exception it throws is ignored, including the one
	 * raised when no instance is held. finish is then called only when an instance is held.
	 */
	public static void forceOffActivity(){
		try{
			loginActivity.unregisterReceiver(receiver);
		}catch(Exception e){
			
		}
		if(loginActivity != null){
			loginActivity.finish();
			loginActivity = null;
		}
	}
	
	@Override
	protected void onResume(){
		
		loginActivity = this;
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		SharedPreferences prf = getSharedPreferences("zacPref",MODE_PRIVATE);
		// commit writes before it returns, so the count is stored before the activity finishes
		// stopping.
		prf.edit().putInt("guest_login_count", guest_login_count).commit();
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results from flows started with this activity to ZaloOAuth, so those logins can
		// complete.
		ZaloOAuth.Instance.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		// Must be set before any tap, because every login outcome is passed to this listener.
		listener = ZaloOAuth.Instance.getAuthenticator().getOAuthCompleteListener();
		// Default title for the guest cell. A non-empty string in the caller's bundle replaces it.
		guest_channel_title = "Chơi ngay";
		
		Intent data = getIntent();
		if(data != null && data.hasExtra("bundle")){
			Bundle bundle = data.getBundleExtra("bundle");
			if(bundle!= null){
				// A value of 0 means no background resource was given, so the layout keeps its own
				// background.
				int background = bundle.getInt("background", 0);
				if(background != 0){
					View rlmain = findViewById(R.id.login_form);
					rlmain.setBackgroundResource(background);
				}
				// The cast fails if the extra is not a String. The exception is swallowed and the
				// default title is kept.
				try{
					if(!TextUtils.isEmpty((String)bundle.get("guest_channel_title")))
						guest_channel_title = (String)bundle.get("guest_channel_title");
				}catch(Exception e){
					
				}
			}
		}
		
		oneDp = (int)DimensionHelper.getPixelPadding(this);
		
		loginContainer = (LinearLayout)findViewById(R.id.loginContainer);
		retryContainer = (LinearLayout)findViewById(R.id.retry_container);
		
		header_line = findViewById(R.id.header_line);
		back_login_form = findViewById(R.id.back_login_form);
		title = (TextView)findViewById(R.id.title);
		loginZingIDForm = findViewById(R.id.loginZingIDForm);
		progress_loading = (ProgressBar)findViewById(R.id.progress_loading);
		
		retryButton = (TextView)findViewById(R.id.retry);
		retryButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Stays disabled until onPostExecute turns it back on, so repeated taps cannot
				// start overlapping fetches.
				retryButton.setEnabled(false);
				GetLoginChannelTask task = new GetLoginChannelTask();
				task.execute();
			}
		});
		
		back_login_form.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				disableZingIDForm();		
			}
		});
		submitZingMeButton = (Button)findViewById(R.id.submit);
		
		submitZingMeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				String name = ((EditText)findViewById(R.id.userName)).getText().toString().trim();
				String pass = ((EditText)findViewById(R.id.userPass)).getText().toString().trim();
				
				// Both fields are trimmed first, so input made only of whitespace counts as empty.
				if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)){
					Utils.showAlertDialog(LoginActivity.this, "Vui lòng nhập tên tài khoản và mật khẩu", null);
				}else{
					zing_me_acc = name;
					trapListener(name,pass);
				}				
			}
		});
		SharedPreferences prf = getSharedPreferences("zacPref",MODE_PRIVATE);
		// Missing keys give an expiry of 0 and an empty list, so the first launch always fetches.
		long expiredTime = prf.getLong("login_channel_expiredTime", 0);
		String arrayString = prf.getString("login_channel_array", "[]");
		zingIDUserName = prf.getString("zing_me_acc", "");
		guest_login_count = prf.getInt("guest_login_count", 0);
		
		warningMsg = prf.getString("warningMsg", "");
		String forceLogin = prf.getString("forceLogin", "");
		
		// Once the stored expiry is reached, the list is fetched again. The forced channel is
		// applied only on the cached path, so a freshly fetched one takes effect on a later
		// launch.
		if(expiredTime <= System.currentTimeMillis()){
			GetLoginChannelTask task = new GetLoginChannelTask();
			task.execute();
		}else{
			try {
				setUpLayout(new JSONArray(arrayString));
				forceLogin(forceLogin);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Matches the lowercase tags set in setUpLayout. Any other value, including "", does nothing,
	 * as does a channel that the cached list gave no cell.
	 */
	private void forceLogin(String channel){
		if(channel.equals("zing")){
			if(lg_zing != null) lg_zing.performClick();
		}else if(channel.equals("zalo")){
			if(lg_zalo != null) lg_zalo.performClick();
		}else if(channel.equals("facebook")){
			if(lg_fb != null) lg_fb.performClick();
		}else if(channel.equals("google")){
			if(lg_google != null) lg_google.performClick();
		}else if(channel.equals("guest")){
			if(lg_guest != null) lg_guest.performClick();
		}
	}
	
	@Override
	public void onBackPressed(){
		
		// Back only leaves the Zing ID form; it never closes the login screen
		if(!loginContainer.isShown() && !progress_loading.isShown())
			disableZingIDForm();
	}
	
	private void disableZingIDForm(){
		
		// Restores the header and channel grid that enableZingIDForm replaced.
		title.setText("Đăng nhập");
		header_line.setBackgroundColor(Color.parseColor("#2196F3"));
		loginContainer.setVisibility(LinearLayout.VISIBLE);
		loginZingIDForm.setVisibility(View.GONE);
	}
	
	private void enableZingIDForm(){
		
		title.setText("Đăng nhập bằng Zing ID");
		header_line.setBackgroundColor(Color.parseColor("#009ddc"));
		loginContainer.setVisibility(LinearLayout.GONE);
		loginZingIDForm.setVisibility(View.VISIBLE);
		
		// A name the user already typed is kept. The stored "zing_me_acc" name fills the field only
		// when it is empty.
		String name = ((EditText)findViewById(R.id.userName)).getText().toString().trim();
		
		if(TextUtils.isEmpty(name))
			((EditText)findViewById(R.id.userName)).setText(zingIDUserName);
	}
	
	/**
	 * Starts one channel's login flow, each with a new LoginListener.
	 */
	private void trapListener(ZALO_LOGIN_CHANNEL channel){
		switch (channel) {
		case ZALO:
			ZaloOAuth.Instance.authenticate(this, new LoginListener(this));
			break;

		// A Zing login needs a name and password, so it goes through the two-argument trapListener
		// from the form instead.
		case ZINGME:
			
			break;
		case FACEBOOK:
			ZaloOAuth.Instance.authenticateWithFacebook(this, new LoginListener(this));
			break;
		case GOOGLE:
			ZaloOAuth.Instance.authenticateWithGooglePlus(this, new LoginListener(this));
			break;
		case GUEST:
			// Worked counts: 0 becomes 1 and logs in directly. 1 becomes 2 and shows warningMsg,
			// and OK raises it to 3. At 3 the warning shows again, and OK raises it to 4. From 4
			// onward, guest login starts with no warning.
			if(guest_login_count < 2) guest_login_count++;
			if(guest_login_count == 2 || guest_login_count == 3){
				Utils.showAlertDialog(this, warningMsg, "Tiếp tục", new OnOkListener() {
					
	                @Override
	                public void onOK() {
	                	guest_login_count++;
	                	
	                	// Runs only after the warning is accepted. Cancel leaves the count
	                	// unchanged, so the same warning appears on the next tap.
	                	ZaloOAuth.Instance.authenticateWithGuest(LoginActivity.this, new LoginListener(LoginActivity.this));
	                	
	                }
				}, new OnCancelListener() {
					
	                @Override
	                public void onCancel() {
	                	
	                }
				});
			}else
				ZaloOAuth.Instance.authenticateWithGuest(this, new LoginListener(this));
			break;
		}
	}
	
	/**
	 * Called only from the form's submit button, after both fields have been checked as non-empty.
	 */
	private void trapListener(String name,String pass){
		ZaloOAuth.Instance.authenticateWithZingMe(this, name, pass, new LoginListener(this));
	}
	
	@Override
	public void onClick(View v) {
	    if(!Utils.isOnline(this)){
	    	Toast.makeText(this, "Mạng không ổn định. Vui lòng thử lại sau.", Toast.LENGTH_SHORT).show();
	    }else{
            // Every cell given this listener gets a String tag in setUpLayout.
            String channelTag = (String) v.getTag();
            String lastestLoginChannel = ZaloOAuth.Instance.getLastestLoginChannel();
            // A null value becomes "", so every equality check below fails and a fresh login
            // starts.
            if(lastestLoginChannel == null) lastestLoginChannel = "";
        	if(channelTag.equals("guest")){
        		// The stored session is checked first only when this channel was the last one
        		// used. If it still validates, the result goes straight to the outer listener, so
        		// LoginListener's preference update and finish do not run on this path.
        		if("GUEST".equals(lastestLoginChannel)){
        			ZaloOAuth.Instance.isAuthenticate(new ValidateOAuthCodeCallback() {
						
						@Override
						public void onValidateComplete(boolean validated, int errorCode, long userId,
						        String oauthCode) {
							if(validated){
								listener.onGetOAuthComplete(userId, oauthCode, ZALO_LOGIN_CHANNEL.GUEST.toString());
							}else{
								trapListener(ZALO_LOGIN_CHANNEL.GUEST);
							}
						}
					});
        			   			
        		}else{
        			trapListener(ZALO_LOGIN_CHANNEL.GUEST);
        		}
        			
        	}else if(channelTag.equals("zalo")){
        		if("ZALO".equals(lastestLoginChannel)){
        			ZaloOAuth.Instance.isAuthenticate(new ValidateOAuthCodeCallback() {
						
						@Override
						public void onValidateComplete(boolean validated, int errorCode, long userId,
						        String oauthCode) {
							if(validated){
								listener.onGetOAuthComplete(userId, oauthCode, ZALO_LOGIN_CHANNEL.ZALO.toString());
							}else{
								trapListener(ZALO_LOGIN_CHANNEL.ZALO);
							}
						}
					});
        			   			
        		}else{
        			trapListener(ZALO_LOGIN_CHANNEL.ZALO);
        		}
        		
        	}else if(channelTag.equals("facebook")){
        		if("FACEBOOK".equals(lastestLoginChannel)){
        			ZaloOAuth.Instance.isAuthenticate(new ValidateOAuthCodeCallback() {
						
						@Override
						public void onValidateComplete(boolean validated, int errorCode, long userId,
						        String oauthCode) {
							if(validated){
								listener.onGetOAuthComplete(userId, oauthCode, ZALO_LOGIN_CHANNEL.FACEBOOK.toString());
							}else{
								trapListener(ZALO_LOGIN_CHANNEL.FACEBOOK);
							}
						}
					});
        			   			
        		}else{
        			trapListener(ZALO_LOGIN_CHANNEL.FACEBOOK);
        		}
        		
        	}else if(channelTag.equals("zing")){
        		// The stored name here is "ZINGME" while the tag is "zing". A session that fails
        		// validation opens the form, because this channel needs credentials.
        		if("ZINGME".equals(lastestLoginChannel)){
        			ZaloOAuth.Instance.isAuthenticate(new ValidateOAuthCodeCallback() {
						
						@Override
						public void onValidateComplete(boolean validated, int errorCode, long userId,
						        String oauthCode) {
							if(validated){
								listener.onGetOAuthComplete(userId, oauthCode, ZALO_LOGIN_CHANNEL.ZINGME.toString());
							}else{
								enableZingIDForm();
							}
						}
					});
        			   			
        		}else{
        			enableZingIDForm();
        		}
        		
        	}else if(channelTag.equals("google")){
        		if("GOOGLE".equals(lastestLoginChannel)){
        			ZaloOAuth.Instance.isAuthenticate(new ValidateOAuthCodeCallback() {
						
						@Override
						public void onValidateComplete(boolean validated, int errorCode, long userId,
						        String oauthCode) {
							if(validated){
								listener.onGetOAuthComplete(userId, oauthCode, ZALO_LOGIN_CHANNEL.GOOGLE.toString());
							}else{
								trapListener(ZALO_LOGIN_CHANNEL.GOOGLE);
							}
						}
					});
        			   			
        		}else{
        			trapListener(ZALO_LOGIN_CHANNEL.GOOGLE);
        		}
        		
        	}
	    }		
    }
	
	/**
	 * Filler with no background and the same weight and minimum width as a login cell, so a lone
	 * cell in the last row keeps half the width.
	 */
	private View setUpEmptyCell(){
		
		RelativeLayout cell = new RelativeLayout(this);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
			    0, LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.weight = 1;
		
		cell.setMinimumWidth(110 * oneDp);
		cell.setPadding(5 * oneDp, 5 * oneDp, 5 * oneDp, 5 * oneDp);
		cell.setLayoutParams(llParams);
		
		return cell;
	}
	
	/**
	 * A weight of 1 with zero width makes the cells in a row share its width equally, never
	 * narrower than 110 units. The 40-unit text margin puts the label past the 30-unit icon with a
	 * 10-unit gap.
	 */
	private View setUpCellLogin(String title, int backgroundColor, int icon){
		
		RelativeLayout cell = new RelativeLayout(this);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
			    0, LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.weight = 1;
		
		cell.setMinimumWidth(110 * oneDp);
		cell.setBackgroundColor(backgroundColor);
		cell.setPadding(5 * oneDp, 5 * oneDp, 5 * oneDp, 5 * oneDp);
		cell.setLayoutParams(llParams);
		
		ImageView imgv = new ImageView(this);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(30 * oneDp,
		        30 * oneDp);
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imgv.setImageResource(icon);
		imgv.setScaleType(ScaleType.FIT_CENTER);
		imgv.setLayoutParams(rlParams);
		
		TextView txt = new TextView(this);
		rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rlParams.setMargins(40 * oneDp, 0, 0, 0);
		
		txt.setTextColor(Color.parseColor("white"));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		txt.setText(title);
		txt.setLayoutParams(rlParams);
		
		cell.addView(imgv);
		cell.addView(txt);
		
		return cell;
	}
	
	/**
	 * Fixed gap of 20 units placed after the first cell of a row.
	 */
	private View setUpColumnMidle(){
		
		View view = new View(this);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
			    20 * oneDp, 1 * oneDp);
		view.setLayoutParams(llParams);
		
		return view;
	}
	
	private void setUpLayout(JSONArray arrayChannel){
		if(arrayChannel != null){
			// Any exception ends the build silently, and rows added before it stay in place.
			try{
				int numChannel = arrayChannel.length();
				// two login cells per row
				int row = numChannel / 2 + numChannel % 2;
				for(int i = 0; i < row; i++){
					LinearLayout ll_row = new LinearLayout(this);
					LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
						    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					ll_row.setLayoutParams(llParams);
					ll_row.setOrientation(LinearLayout.HORIZONTAL);
					ll_row.setPadding(20 * oneDp, 0, 20 * oneDp, 10 * oneDp);
					ZaloOAuth.Instance.getLastestLoginChannel();
					int countcell = 0;
					// Row i covers list indexes 2i and 2i+1.
					for(int j = (i * 2); j < (i * 2 + 2); j++){
						
						if(j < numChannel){
							countcell++;
							
							String channel = arrayChannel.getString(j);
							View cell = null;
							if(channel.equals("zalo")){
								cell = setUpCellLogin("Zalo", Color.parseColor("#D92196F3"), R.drawable.ic_play_zalo);
								cell.setTag(channel);
								
								lg_zalo = cell;
								
							}else if(channel.equals("facebook")){
								cell = setUpCellLogin("Facebook", Color.parseColor("#D91949AE"), R.drawable.ic_play_fb);
								cell.setTag(channel);
								
								lg_fb = cell;
								
							}else if(channel.equals("google")){
								cell = setUpCellLogin("Google", Color.parseColor("#D9FF6E40"), R.drawable.ic_play_google);
								cell.setTag(channel);
								
								lg_google = cell;
								
							}else if(channel.equals("zing")){
								cell = setUpCellLogin("Zing ID", Color.parseColor("#D9009ddc"), R.drawable.ic_play_zing);
								cell.setTag(channel);
								
								lg_zing = cell;
								
							}else if(channel.equals("guest")){
								cell = setUpCellLogin(guest_channel_title, Color.parseColor("#D9FF9800"), R.drawable.ic_play);
								cell.setTag(channel);
								
								lg_guest = cell;
							}
							// A channel name this screen does not know gets no cell.
							if(cell == null){
								countcell--;
								continue;
							}
							cell.setOnClickListener(this);
							ll_row.addView(cell);
							// Even indexes fill the first slot of a row, so the gap follows them.
							// With five channels, index 4 sits alone in the last row, gets the
							// gap, and is then followed by the filler.
							if(j % 2 == 0) ll_row.addView(setUpColumnMidle());
							
						}
					}
					// A row with one shown cell gets a filler so that cell stays half width. This
					// happens with an odd count or when one name in the pair is unknown.
					if(countcell % 2 != 0){
						ll_row.addView(setUpEmptyCell());
					}
					
					loginContainer.addView(ll_row, viewIndex);
					viewIndex++;
				}
			}catch(Exception e){
				
			}
		}		
	}
	
	/**
	 * Wraps the outer listener for flows started here. It adds a progress dialog and keeps the
	 * saved Zing name up to date.
	 */
	private class LoginListener extends OAuthCompleteListener{
		
		ProgressDialog pd;
		/**
		 * Held weakly, so keeping this listener does not stop the activity from being collected.
		 * Each use checks get() for null.
		 */
		private WeakReference<Activity> callerActivity;
		private WeakReference<ProgressDialog> dialog;
		
		public LoginListener(Activity callerActivity){
			this.callerActivity = new WeakReference<Activity>(callerActivity);
		}

		@Override
		public void onAuthenError(int errorCode, String message) {
			
			listener.onAuthenError(errorCode, message);
		}

		@Override
		public void onGetOAuthComplete(long uId, String oAuthcode, String channel) {
			
			// Only a Zing login stores the submitted name; any other channel clears it. The form
			// is therefore prefilled only when Zing was the last login made through this wrapper.
			if(channel.equals("ZINGME")){
				SharedPreferences prefs = getSharedPreferences(
						"zacPref",
						Context.MODE_PRIVATE);
				prefs.edit().putString("zing_me_acc", zing_me_acc).commit();
			}else{
				getSharedPreferences(
						"zacPref",
						Context.MODE_PRIVATE).edit().putString("zing_me_acc", "").commit();
			}
			listener.onGetOAuthComplete(uId, oAuthcode, channel);
			// Finishing after forwarding closes the screen on every successful login made through
			// this wrapper.
			LoginActivity.this.finish();
		}

		@Override
		public void onStartLoading() {

			try {
				if (callerActivity.get() != null) {
					// The dialog is still built when the activity is finishing, but it is shown
					// only while the activity is not finishing.
					this.dialog = new WeakReference<ProgressDialog>(new ProgressDialog(callerActivity.get()));
					this.dialog.get().setTitle("");
					this.dialog.get().setCancelable(false);
					this.dialog.get().setMessage("Đang xử lý");
					if (callerActivity.get() != null
							&& !callerActivity.get().isFinishing()) {
						this.dialog.get().show();
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFinishLoading() {
			try {
				// Dismissal is skipped once the activity is finishing, and any exception raised
				// here is swallowed.
				if (callerActivity.get() != null
						&& !callerActivity.get().isFinishing()) {
					this.dialog.get().dismiss();
				}
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * Runs the channel-list request off the main thread; onPreExecute and onPostExecute update the
	 * views on the main thread.
	 */
	class GetLoginChannelTask extends AsyncTask<Void, Void, JSONObject>{

		String URL = "https://oauth.zaloapp.com/v2/mobile/login-info";
		
		@Override
		protected void onPreExecute() {

			// Only the spinner shows while the fetch runs. onPostExecute then shows either the
			// grid or the retry view.
			progress_loading.setVisibility(View.VISIBLE);
			loginContainer.setVisibility(LinearLayout.GONE);
			retryContainer.setVisibility(LinearLayout.GONE);
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			
			// Any exception, including a network failure, leaves this null, and onPostExecute
			// treats null as a failure.
			JSONObject result = null;
			try{
				HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.GET,URL);
				// The app is identified by its id, its signing-key hash and its package name.
				request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
				request.addParams("version", "1.7.423.1");
				request.addParams("sign_key", Utilities.getApplicationHashKey(LoginActivity.this));
				request.addParams("pkg_name", Utilities.getApplicationPackageName(LoginActivity.this));
				request.addParams("frm", "sdk");
				
				result = request.getJSON();
				
			}catch(Exception e){
				
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {

			progress_loading.setVisibility(View.GONE);
			retryButton.setEnabled(true);
			if(result != null){
					
					try{
						// An "error" of 0 means success. Any other value, or a missing key that
						// makes a getter throw, ends in the retry view.
						int error_code = result.getInt("error");
						if(error_code == 0){
							
							loginContainer.setVisibility(LinearLayout.VISIBLE);
							
							JSONObject data = result.getJSONObject("data");
							JSONArray channels = data.getJSONArray("channels");
							// The reply's expiredTime is added to the current time, so it acts as
							// a lifetime in milliseconds: 3600000 keeps the cache for one hour.
							long expiredTime = data.getLong("expiredTime") + System.currentTimeMillis();
							String forceLogin = data.getString("forceLogin");
							// Read from the top level of the reply rather than from data.
							// optString gives "" when the key is absent.
							warningMsg =  result.optString("warningMsg");
							
							SharedPreferences prf = getSharedPreferences("zacPref",MODE_PRIVATE);
							// Saved together so the next onCreate can rebuild the screen without a
							// fetch until the expiry passes.
							prf.edit().putLong("login_channel_expiredTime", expiredTime).putString("login_channel_array", channels.toString())
							.putString("forceLogin",forceLogin).putString("warningMsg", warningMsg).commit();
							
							setUpLayout(channels);
							
							
						}else{
							retryContainer.setVisibility(LinearLayout.VISIBLE);
						}
					}catch(Exception e){
						retryContainer.setVisibility(LinearLayout.VISIBLE);
						e.printStackTrace();
					}
			}else{
				retryContainer.setVisibility(LinearLayout.VISIBLE);
			}
		}
	}
	
	/**
	 * Receiver whose onReceive does nothing; forceOffActivity tries to unregister it.
	 */
	private static class BroadcastRev extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
		}
	}
}
