/*
 * Lets the user either sign up with email and password or ask for a password reset by email, the
 * mode being read from Cache once in onCreate. send validates the input, builds a GET URL for the
 * account server and disables the button during the request. Both HTTP callbacks feed responseMsg,
 * which re-enables the button, reads "status" and picks a toast. Success, the back arrow and the
 * back key all open LoginActivity and finish this screen.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up (email + password) or forgotten password (email), as Cache's sign-up flag says, against
 * the account server:
 *  GET uac /user/signup?user=<email>&pwd=<pwd>&token=<token>&udid=<udid>  -> {"status":"200"} | 463 account exists
 *  GET uac /user/resetpwd?user=<email>&token=<token>&udid=<udid>         -> {"status":"200"} | 466 no such user
 * Either way the screen goes back to LoginActivity.
 */
public class SignUpEmailActivity extends Activity implements View.OnClickListener {

	private EditText emailEt, pwdEt;
	private Button sendBtn;
	private boolean isSignUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_signup_activity);
		// Read only here, so a change to the flag while the screen is open is not seen.
		isSignUp = NativeAgent.getInstance().getCache().isSignUpEnabled();
		findViews();
	}

	private void findViews() {
		TextView titleTv = (TextView) findViewById(R.id.signup_title_tv);
		ImageView backImgv = (ImageView) findViewById(R.id.signup_back_imgv);
		emailEt = (EditText) findViewById(R.id.signup_email_et);
		pwdEt = (EditText) findViewById(R.id.signup_pwd_et);
		sendBtn = (Button) findViewById(R.id.signup_send_btn);
		titleTv.setText(isSignUp ? R.string.selnevik_sign_up : R.string.selnevik_reset_pwd);
		// In reset mode the hidden password field is also ignored by send.
		pwdEt.setVisibility(isSignUp ? View.VISIBLE : View.GONE);
		backImgv.setColorFilter(getResources().getColor(R.color.white));
		backImgv.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signup_back_imgv:
				backToLogin();
				break;
			case R.id.signup_send_btn:
				send();
				break;
		}
	}

	private void send() {
		String email = emailEt.getText().toString().trim();
		String pwd = pwdEt.getText().toString().trim();
		// Checks run in order (empty email, email format, then password only in sign-up mode).
		// Each shows a toast and returns before any request is made.
		if (email.length() == 0) {
			ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
			return;
		}
		if (!SystemUtility.isCheckEmail(email)) {
			ToastUtil.showToast(R.string.qingshuruzhengquedeyouxianggeshi);
			return;
		}
		if (isSignUp && pwd.length() == 0) {
			ToastUtil.showToast(R.string.selnevik_toast_qingshurumima);
			return;
		}
		// Set by LoginActivity; read from Cache when this screen is started on its own.
		if (SystemUtility.AMuacIP == null)
			SystemUtility.AMuacIP = NativeAgent.getCache().getAMuacIP();
		String url = "http://" + SystemUtility.AMuacIP
				+ (isSignUp ? "/user/signup?user=" + enc(email) + "&pwd=" + enc(pwd)
						: "/user/resetpwd?user=" + enc(email))
				+ "&token=" + (SystemUtility.AMToken == null ? "" : SystemUtility.AMToken)
				+ "&udid=" + enc(SystemUtility.uniqueId);
		// Blocks a second request until responseMsg re-enables the button.
		sendBtn.setEnabled(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				responseMsg(new String(response));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// An HTTP error can still carry a JSON status (such as 466), which is read the
				// same way. A missing body becomes "{}", so the status is empty and the generic
				// failure message shows.
				responseMsg(errorResponse == null ? "{}" : new String(errorResponse));
			}
		});
	}

	private void responseMsg(String result) {
		sendBtn.setEnabled(true);
		String status;
		try {
			// optString gives "" for a missing key, and a non-JSON body also ends as "", so both
			// fall to the last branch.
			status = new JSONObject(result).optString("status");
		} catch (JSONException e) {
			status = "";
		}
		if ("200".equals(status)) {
			ToastUtil.showToast(isSignUp ? R.string.selnevik_signup_sent : R.string.selnevik_reset_sent);
			backToLogin();
		} else if ("466".equals(status)) {
			ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);
		} else if ("463".equals(status)) {
			ToastUtil.showToast(R.string.selnevik_toast_account_exists);
		} else {
			// getFailType maps 461 to the request-failure message and every other status, ""
			// included, to the server-failure message.
			ToastUtil.showToast(SystemUtility.getFailType(status));
		}
	}

	/**
	 * Null becomes an empty string. UTF-8 is a charset Java must support, so the catch branch is
	 * not expected to run.
	 */
	private static String enc(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	// LoginActivity finished itself when it opened this screen.
	private void backToLogin() {
		// A fresh LoginActivity is started before this screen finishes, so the user lands on the
		// login screen.
		startActivity(new Intent(SignUpEmailActivity.this, LoginActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLogin();
			// Returning true stops the default back action, which would only finish this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
