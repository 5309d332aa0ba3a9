/*
 * Runs sign-up, logging in with the new account, and the password reset against the camera cloud
 * that CameraRun starts fresh for each test. send fills the email and password, presses send and
 * waits up to 3 s for the expected toast. The reset screen is driven through the same view ids as
 * the sign-up screen.
 */
package com.selnevik.activity;

import static com.selnevik.CameraRun.USER;
import static com.selnevik.CameraRun.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.meltazo.l020.AppRun;

import com.selnevik.CameraRun;
import com.selnevik.p70.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpEmailActivityTest {

	@Before
	public void setUp() throws Exception {
		CameraRun.start();
	}

	@After
	public void tearDown() {
		CameraRun.stop();
	}

	private static void send(Activity screen, String email, String pwd, String toast) {
		((EditText) screen.findViewById(R.id.signup_email_et)).setText(email);
		((EditText) screen.findViewById(R.id.signup_pwd_et)).setText(pwd);
		screen.findViewById(R.id.signup_send_btn).performClick();
		// Matching the latest toast text shows that this press produced it.
		assertTrue(toast, CameraRun.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 3000));
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.signup_title_tv)).getText().toString();
	}

	@Test
	public void signUpThenLogInAndResetAForgottenPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppRun.startServices();
		login.findViewById(R.id.loginSignup).performClick();
		// The sign-up link starts a new activity, which CameraRun.next waits for.
		Activity signUp = CameraRun.next(2000);
		assertEquals("Sign up", title(signUp));
		send(signUp, "new@camera", "new12345", "Please enter a valid email address");
		// An email that already has an account is refused before one is created.
		send(signUp, USER, "new12345", "This email already has an account");
		send(signUp, "new@camera-cloud.example", "new12345", "Account created. Please check your email.");
		// After a sign-up succeeds, the app starts the login screen again.
		login = (LoginActivity) CameraRun.next(2000);

		((EditText) login.findViewById(R.id.loginEditEmail)).setText("new@camera-cloud.example");
		((EditText) login.findViewById(R.id.loginEditPass)).setText("new12345");
		// The new account logs in right away and reaches the main screen.
		login.findViewById(R.id.loginBtnLogin).performClick();
		assertTrue(CameraRun.next(3000) instanceof IP116sMainActivity);
		assertTrue(cloud.isLoggedIn("new@camera-cloud.example"));

		// A fresh login screen is built to reach the reset link.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginForgetpwd).performClick();
		Activity reset = CameraRun.next(2000);
		assertEquals("Reset password", title(reset));
		// The reset screen does not use the password field, so it is left empty.
		send(reset, "someone@camera-cloud.example", "", "This account is not registered");
		send(reset, USER, "", "A new password has been sent to your email.");
		// After a successful reset, the app goes back to the login screen.
		assertTrue(CameraRun.next(2000) instanceof LoginActivity);
	}
}
