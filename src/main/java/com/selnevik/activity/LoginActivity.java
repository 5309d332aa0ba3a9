/*
 * Runs the sign-in screen: it fills the form from the NativeAgent cache, validates what the user
 * types, and sends a login request whose JSON answer decides whether to open IP116sMainActivity,
 * show a toast or fetch the UAC token again. The steps pass through the Handler: LoginCheck posts
 * LOGIN_AGAIN, which checks the token before posting LOGIN_SIN, while a remembered login posts
 * LOGIN_SIN directly. LOGIN_SIN arms two ten-second fallbacks and sends the request, and the HTTP
 * callbacks cancel them. The email and pwd fields carry the credentials between these steps. When
 * a notification device id is present, the jump to the main screen waits for a DeviceListEvent
 * from the event bus.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.meltazo.ip6.GetUUID;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.LoginUserEvent;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private static final Log LOG = Log.getLog();

	private long t0 = 0;
	private int clicks = 0;
	private RelativeLayout Login_sigin;
	private ProgressBar login_loading_pBar;
	private AlphaAnimation disappearAnimation;
	private Button loginBtnLogin;
	private EditText loginEditEmail, loginEditPass;
	private CheckBox loginSaveCheckbox;
	private ImageView btn_eye;
	private TextView loginForgetpwd, loginLost_moblie,loginSaveCheckbox_tv;
	/**
	 * True while the password is masked, so the next eye click reveals it; onResume sets it back
	 * to true together with the masked input type.
	 */
	private boolean isChecked = false;
	/**
	 * Set in onStop so onEvent ignores device-list events while this screen is not visible.
	 */
	private boolean isStop = false;
	/**
	 * Credentials read by startRequest and sendUserLogin; filled from the cache in onCreate,
	 * onResume and startLogin, and from the form in LoginCheck.
	 */
	private String email, pwd;
	private NativeAgent mApp;
	private FragmentManager fragmentManager;
	private String mLoginEmail, mLoginPwd;

	/**
	 * Device id from a notification, read from the launch intent or from onNewIntent; when it is
	 * non-empty, the move to the main screen after login is left to onEvent, which passes this id
	 * on.
	 */
	private String deviceIDNotif;
	private ImageView mNameClear;

	/**
	 * Message codes for handler: LOGIN_SIN sends the request, LOGIN_AGAIN checks the token first,
	 * LOGIN_START reloads the form from the cache, and LOGIN_TIMEOUT ends the loading state.
	 */
	private static final int LOGIN_SIN = 0;
	private static final int LOGIN_AGAIN = 1;
	private static final int LOGIN_START = 2;
	private static final int LOGIN_TIMEOUT = 3;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				case LOGIN_SIN:
					// Both fallbacks fire after 10000 ms unless a response comes first: runnable
					// reloads the form through LOGIN_START, and LOGIN_TIMEOUT hides the spinner
					// and makes the sign-in area clickable again.
					handler.postDelayed(runnable,10000);
					LoginActivity.this.handler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 10000);
					login_loading_pBar.setVisibility(View.VISIBLE);
					Login_sigin.setClickable(false);
					sendUserLogin(email, pwd);
					break;
				case LOGIN_AGAIN:
					// The request is sent only when SystemUtility.checkLoginToke returns true;
					// this local shadows the isChecked field, which tracks the password eye.
					boolean isChecked = SystemUtility.checkLoginToke();
					if (isChecked) {
						startRequest();
					}
					break;
				case LOGIN_START:
					startLogin();
					break;
				case LOGIN_TIMEOUT:
					login_loading_pBar.setVisibility(View.GONE);
					Login_sigin.setClickable(true);
					break;
				default:
					break;
			}

		}
	};
	/**
	 * Posted 10 s after each request; it runs only if no response removed it first, and onStop
	 * removes it as well.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(LOGIN_START);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selnevik_login_activity);
		SystemUtility.activity = this;
		isStop = false;
		if (mApp == null)
			mApp = NativeAgent.getInstance();

		// If GetUUID.id returns null, the value from GetUUID.getMac is used instead, and the fixed
		// suffix is appended in both cases.
		SystemUtility.uniqueId = GetUUID.id(LoginActivity.this);
		if (SystemUtility.uniqueId == null) {
			SystemUtility.uniqueId = GetUUID.getMac(LoginActivity.this);
		}
		SystemUtility.uniqueId += "-cn.meltazo.l020";
		EventBusFactory.getInstance().register(this);

		SystemUtility.AMuacIP = NativeAgent.getInstance().getCache()
				.getAMuacIP();
		SystemUtility.AMToken = NativeAgent.getInstance().getCache()
				.getAMToken();
		SystemUtility.AMpsbIP = NativeAgent.getInstance().getCache()
				.getAMpsbIP();
		SystemUtility.doDownloadUacToken(LoginActivity.this, false);
		Intent pushIntent = new Intent(this, PushMsgService.class);
		// From Android O on, a service started from here must be started with
		// startForegroundService; older versions use startService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(pushIntent);
		} else {
			startService(pushIntent);
		}
		findViews();
		mApp.getCache().setSignUpEnabled(true);
		disappearAnimation = new AlphaAnimation(1, 0);
		disappearAnimation.setDuration(3000);
		disappearAnimation.startNow();

		// Auto-login: with remember on and both values cached, the form is filled and startRequest
		// posts LOGIN_SIN after 100 ms, which skips the token check that LOGIN_AGAIN makes.
		if (mApp.getCache().isRemember()) {
			email = mApp.getCache().getUsername();
			pwd = mApp.getCache().getPassword();
			if (pwd != null && !pwd.isEmpty() && email != null && !email.isEmpty()) {
				startLogin();
				login_loading_pBar.setVisibility(View.VISIBLE);
				startRequest();
			}
		}
		// This runs before the posted LOGIN_SIN is handled, so the id is in place by the time
		// responseMsg checks it.
		deviceIDNotif = getIntent().getStringExtra("notificationDeviceID");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getExtras returns null when the new intent has no extras, and the earlier id is then
		// kept.
		Bundle bundle = intent.getExtras();
		if (bundle != null){
			deviceIDNotif = bundle.getString("notificationDeviceID");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		isChecked = true;
		loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
		loginEditPass.setSelection(loginEditPass.getText().toString().length());
		login_loading_pBar.setVisibility(View.GONE);
		Login_sigin.setClickable(true);

		// The password must be set after the email, because setting the email text fires the
		// watcher in findViews, which clears the password field; it is filled only when remember
		// is on.
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		loginEditEmail.setText(email);
		if (mApp.getCache().isRemember()) {

			loginEditPass.setText(pwd);
		}
		// The cursor stays hidden until the email field is tapped, which its click listener in
		// findViews handles.
		loginEditEmail.setCursorVisible(false);
	}

	private void findViews() {
		Login_sigin = (RelativeLayout) findViewById(R.id.login_in_rl);
		login_loading_pBar = (ProgressBar) findViewById(R.id.login_loading_pBar);
		btn_eye = (ImageView) findViewById(R.id.btn_eye);
		loginBtnLogin = (Button) findViewById(R.id.loginBtnLogin);
		loginEditEmail = (EditText) findViewById(R.id.loginEditEmail);
		loginEditPass = (EditText) findViewById(R.id.loginEditPass);
		loginSaveCheckbox = (CheckBox) findViewById(R.id.loginSaveCheckbox);
		loginForgetpwd = (TextView) findViewById(R.id.loginForgetpwd);
		 ImageView loginLost_moblie_imgv = (ImageView) findViewById(R.id.login_back_imgv);

		loginLost_moblie = (TextView) findViewById(R.id.loginLost_Mobile);

		loginSaveCheckbox_tv = (TextView) findViewById(R.id.loginSaveCheckbox_tv);
		TextView loginSignup = (TextView) findViewById(R.id.loginSignup);
		loginLost_moblie_imgv.setColorFilter(getResources().getColor(R.color.white));
		loginLost_moblie.setOnClickListener(this);
		loginLost_moblie_imgv.setOnClickListener(this);
		loginSaveCheckbox.setOnClickListener(this);
		loginBtnLogin.setOnClickListener(this);

		loginForgetpwd.setOnClickListener(this);

		loginSignup.setOnClickListener(this);
		btn_eye.setOnClickListener(this);

		mNameClear = (ImageView) findViewById(R.id.imageView_name_clear);
		mNameClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginEditEmail.setText("");
				mNameClear.setVisibility(View.INVISIBLE);
			}
		});

		// Any edit of the email clears the password, so a password loaded or typed for one account
		// is wiped when the account changes.
		loginEditEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				loginEditPass.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				if (length > 0) {
					mNameClear.setVisibility(View.VISIBLE);
				} else {
					mNameClear.setVisibility(View.INVISIBLE);
				}
			}
		});
		loginEditPass
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// The keyboard's Done key on the password field runs the same check and
						// login as the login button; returning false leaves the default Done
						// handling to run too.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							LoginCheck();
						}
						return false;
					}
				});
		loginEditEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginEditEmail.setCursorVisible(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {

			// Sign-up and forgotten password both open SignUpEmailActivity, told apart only by the
			// cache's sign-up flag, and both close this screen.
			case R.id.loginSignup:
				mApp.getCache().setSignUpEnabled(true);
				intent = new Intent(LoginActivity.this,
						SignUpEmailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.loginBtnLogin:
				LoginCheck();
				break;
			case R.id.login_back_imgv:
				break;
			case R.id.btn_eye:

				// With an empty password the eye does nothing and isChecked keeps its value.
				String pwd = loginEditPass.getText().toString();
				if (pwd == null || pwd.length() == 0)
					return;

				// open the eye
				if (isChecked) {
					loginEditPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

					btn_eye.setImageResource(R.drawable.selnevik_eye_show);
					loginEditPass.setSelection(loginEditPass.getText()
							.toString().length());
				} else {
					// close the eye
					loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

					btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
					loginEditPass.setSelection(loginEditPass.getText()
							.toString().length());
				}
				isChecked = isChecked ? false : true;

				break;
			// The checkbox only stores the remember flag here; the password is written to the
			// cache in LoginCheck.
			case R.id.loginSaveCheckbox:
				if (loginSaveCheckbox.isChecked()) {
					mApp.getCache().setRemember(true);
					loginSaveCheckbox_tv.setAlpha(1.0f);
					loginSaveCheckbox.setAlpha(1.0f);

				} else {
					mApp.getCache().setRemember(false);
					loginSaveCheckbox_tv.setAlpha(0.5f);
					loginSaveCheckbox.setAlpha(0.5f);
				}
				break;
			case R.id.loginForgetpwd:
				mApp.getCache().setSignUpEnabled(false);
				intent = new Intent(LoginActivity.this,
						SignUpEmailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
		}
	}

	/**
	 * Refills the form from the cache: the email first, which clears the password through the
	 * watcher, then the password only when an email is cached. If remember is off, the password
	 * field is emptied again and the box is unticked. Runs from onCreate, on the LOGIN_START
	 * fallback and after an unrecognised login status.
	 */
	private void startLogin() {
		mApp.getCache().setSignUpEnabled(true);
		email = mApp.getCache().getUsername();
		if (email == null || email.equals("")) {
			loginEditEmail.setText("");
		} else {
			loginEditEmail.setText(email);
			loginEditEmail.setSelection(email.length());
			pwd = mApp.getCache().getPassword();
			if (pwd != null && !pwd.equals("")) {
				loginEditPass.setText(pwd);
				loginEditPass.setSelection(pwd.length());
			}
		}
		if (mApp.getCache().isRemember()) {
			loginSaveCheckbox.setChecked(true);
			loginSaveCheckbox_tv.setAlpha(1.0f);
			loginSaveCheckbox.setAlpha(1.0f);

		} else {
			loginEditPass.setText("");
			loginSaveCheckbox_tv.setAlpha(0.5f);
			loginSaveCheckbox.setAlpha(0.5f);
			loginSaveCheckbox.setChecked(false);

		}

	}

	/**
	 * Posts LOGIN_SIN 100 ms later, and only when both email and pwd are non-empty; otherwise
	 * nothing is sent.
	 */
	private void startRequest() {

		if (pwd == null || pwd.isEmpty() || email == null || email.isEmpty())
			return;
		handler.sendEmptyMessageDelayed(LOGIN_SIN, 100);
	}

	/**
	 * Any failed check shows a toast and returns before anything is written to the cache. The
	 * password is trimmed first, so one made only of spaces counts as empty.
	 */
	private void LoginCheck() {
		mLoginEmail = loginEditEmail.getText().toString();
		if (mLoginEmail == null || mLoginEmail.equals("")) {
			ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
			return;
		} else {
			if (!SystemUtility.isCheckEmail(mLoginEmail)) {
				ToastUtil.showToast(R.string.qingshuruzhengquedeyouxianggeshi);
				return;
			}
		}

		mLoginPwd = loginEditPass.getText().toString();
		if (mLoginPwd != null)

			mLoginPwd = mLoginPwd.trim();

		if (mLoginPwd == null || mLoginPwd.equals("")) {
			ToastUtil.showToast(R.string.selnevik_toast_qingshurumima);

			return;
		}
		if (loginSaveCheckbox.isChecked()) {
			mApp.getCache().setRemember(true);

			mApp.getCache().setPassword(mLoginPwd);
			loginSaveCheckbox_tv.setAlpha(1.0f);
			loginSaveCheckbox.setAlpha(1.0f);

		} else {
			mApp.getCache().setRemember(false);
			mApp.getCache().setPassword("");
			loginSaveCheckbox_tv.setAlpha(0.5f);
			loginSaveCheckbox.setAlpha(0.5f);
		}
		// Read before the new email is stored, so that a change of account can be detected and the
		// saved account list cleared.
		String oldEmail = mApp.getCache().getUsername();
		SystemUtility.activity = this;
		mLoginEmail = loginEditEmail.getText().toString();
		email = mLoginEmail;
		pwd = mLoginPwd;
		// Posted before the username and password below are cached, but handled only after this
		// method returns on the main thread, so the cache is up to date by then; the request
		// itself uses the email and pwd fields.
		handler.sendEmptyMessageDelayed(LOGIN_AGAIN, 100);

		if (mLoginEmail == null || mLoginEmail.isEmpty()) {
			mApp.getCache().setUsername("");
		} else {
			mApp.getCache().setUsername(mLoginEmail);
			if (oldEmail != null && !oldEmail.equals(email)) {
				SelnevikManager.getAccountManager(LoginActivity.this)
						.clearAccountList();
			}
		}
		if (mLoginPwd == null) {
			mApp.getCache().setPassword("");
		} else if (!mLoginPwd.isEmpty()) {
			mApp.getCache().setPassword(mLoginPwd);
		} else {
			if (mApp.getCache().isRemember()) {

				mApp.getCache().setPassword(mLoginPwd);
			} else {

				mApp.getCache().setPassword("");
			}
		}

	}

	/**
	 * The URL gets the username and an empty second argument, while the password, URL-encoded as
	 * UTF-8, goes in the dcsn header; if encoding throws, the unencoded value is kept.
	 */
	private void sendUserLogin(String username, String password) {
		String url = SystemUtility.userLogin2(username, "");

		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory sslSocketFactory = SystemUtility
				.getMySSLSocketFactory();
		try {
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.addHeader("dcsn", password);
		client.setURLEncodingEnabled(true);// urlencoder
		client.setSSLSocketFactory(sslSocketFactory);
		// AsyncHttpResponseHandler delivers these callbacks on the looper of the thread that
		// created it, the main thread here, which is why views are changed directly.
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] response) {
				String responseString = new String(response);
				handler.removeCallbacks(runnable);
				handler.removeMessages(LOGIN_TIMEOUT);
				responseMsg(responseString);
				login_loading_pBar.setVisibility(View.GONE);
				Login_sigin.setClickable(true);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] errorResponse, Throwable e) {
				// A failure without a body leaves the spinner and both fallbacks in place, so
				// after 10 s LOGIN_TIMEOUT and LOGIN_START restore the screen.
				if (errorResponse != null) {
					String responseString = new String(errorResponse);
					responseMsg(responseString);
					LoginActivity.this.handler.removeCallbacks(runnable);
					LoginActivity.this.handler.removeMessages(LOGIN_TIMEOUT);
					login_loading_pBar.setVisibility(View.GONE);
					Login_sigin.setClickable(true);
				}
			}
		});
	}

	/**
	 * Walks the JSON keys to pick out status and token, both starting as empty strings, then
	 * branches on status as a string. Any status not matched below, including a missing one,
	 * reloads the form and shows the text from SystemUtility.getFailType.
	 */
	private void responseMsg(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			Iterator<String> sIterator = obj.keys();
			String status = "", token = "";
			while (sIterator.hasNext()) {
				String key = sIterator.next().toString();
				if (key.equals("status")) {
					status = obj.getString(key);
				} else if (key.equals("token")) {
					token = obj.getString(key);
				}
			}
			if (status == null) {
				JSONObject response = new JSONObject(result);
				status = response.getString("status");
			}

			// On success a non-empty token is escaped and cached, the user MQTT connection and the
			// photo and info requests are started, and GetDeviceList is posted 200 ms later.
			if (status.equals("200")) {

				if (!TextUtils.isEmpty(token)) {
					SystemUtility.AMToken = token;
					setToken();
				}

				PushMsgService.onConnectUserMqtt();

				SystemUtility.sendGetUserPhoto(email);
				SystemUtility.sendGetUserInfo();
				EventBusFactory.getInstance().postDelayed(
						new GetDeviceList(this, email, pwd), 200);

				// Without a notification id the main screen opens at once, and isNotification is
				// set so that the later DeviceListEvent does nothing; with an id, onEvent takes
				// over the navigation.
				if( deviceIDNotif == null || deviceIDNotif.length() == 0 ){
					isNotification = true;
					Intent intent = new Intent( LoginActivity.this,
							IP116sMainActivity.class);
					intent.putExtra("from", "login");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			} else if ("462".equals(status)) {
				ToastUtil.showToast(R.string.selnevik_toast_status_accounterror);
			} else if ("466".equals(status)) {
				ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);
			} else if ("465".equals(status)
					|| "404".equals(status)) {
				// Here doDownloadUacToken is called with true, where onCreate passes false.
				SystemUtility.doDownloadUacToken(LoginActivity.this, true);
			} else {
				startLogin();
				ToastUtil.showToast(SystemUtility.getFailType(status));
			}

		} catch (JSONException e) {
			// an answer that is no JSON, such as an error page, is a server error
			ToastUtil.showToast(R.string.selnevik_fail_server);
		}
	}

	/**
	 * Percent-escapes the token. The '%' must be replaced first, or a space turned into %20 would
	 * have its '%' escaped again, giving %2520.
	 */
	private void setToken() {
		SystemUtility.AMToken = SystemUtility.AMToken.replaceAll("\\%", "%25")
				.replaceAll(" ", "%20").replaceAll("\\+", "%2B")
				.replaceAll("\\/", "%2F").replaceAll("\\?", "%3F")
				.replaceAll("\\#", "%23").replaceAll("\\&", "%26");
		NativeAgent.mApp.getCache().setAMToken(SystemUtility.AMToken);
	}

	/**
	 * Re-sends the login with the current email and pwd fields, without the token check or the
	 * ten-second fallbacks that LOGIN_SIN sets up.
	 */
	public void onEventMainThread(LoginUserEvent event) {
		sendUserLogin(email, pwd);
	}

	/**
	 * Acts at most once per login: isNotification is set before the main screen is started with
	 * the notification id, which is also stored in the cache as the IP116 device id and then
	 * cleared here.
	 */
	public void onEvent(DeviceListEvent event) {
		if (isStop)
			return;
		Log.e("LoginActivity",
				"onevent isNOtification =========== " + isNotification
						+ ".....deviceIdNotif === " + deviceIDNotif);
		if (!isNotification) {
			if (!TextUtils.isEmpty(deviceIDNotif)) {
				isNotification = true;
				mApp.getCache().setIP116DeviceId(deviceIDNotif);

				Intent intent = new Intent(LoginActivity.this,
						IP116sMainActivity.class);
				intent.putExtra("notificationGid", deviceIDNotif);
				intent.putExtra("from", "login");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				deviceIDNotif = "";
				finish();
			}
		}
	}

	@Override
	public void onStop() {
		// Removes the pending fallback so LOGIN_START does not reload the form while another
		// screen is shown; a queued LOGIN_TIMEOUT message stays.
		handler.removeCallbacks(runnable);
		super.onStop();
		isStop = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = false;
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and then still passes the key to the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Becomes true once the main screen has been started after login, so onEvent does not start it
	 * a second time.
	 */
	private boolean isNotification = false;
}
