/*
 * Robolectric tests of the About screen and the feedback and ultimate-edition screens it leads to.
 * Each navigation check builds a fresh activity, clicks a view or sends a key, then takes the next
 * started intent from the shadow and requires the source screen to be finishing. Feedback is
 * checked two ways: through the alert it shows on empty input, and through the chooser, wrapping a
 * send intent, that it starts once text is entered.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The About screen and the screens only it opens that do not talk to the host. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutShowsVersionAndOpensItsScreens() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version  2.1", ((TextView) about.findViewById(R.id.aboutTextVersion)).getText().toString());
		int[] rows = { R.id.aboutTextFeedback, R.id.aboutTextDelete, R.id.aboutTextUltimate, R.id.titleButtonBack };
		Class<?>[] opens = { FeedbackActivity.class, DeleteUserActivity.class, PurchaseUltimateEditionActivity.class,
				HostPageActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// A fresh About screen is built for each row, because each click finishes the screen
			// and assertOpened consumes its started intent.
			about = Robolectric.buildActivity(AboutActivity.class).setup().get();
			about.findViewById(rows[i]).performClick();
			assertOpened(about, opens[i]);
		}
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The back key goes straight to onKeyDown, so the screen's own key handling must both
		// start HostPageActivity and finish.
		about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertOpened(about, HostPageActivity.class);
	}

	@Test
	public void feedbackNeedsTextThenOpensMailChooser() {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		f.findViewById(R.id.titleTextSave).performClick();
		assertEquals("Please enter your feedback", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// With no text the screen only warns, so no intent may have been started.
		assertNull(shadowOf(f).getNextStartedActivity());

		((EditText) f.findViewById(R.id.feedbackEdit)).setText("The siren is too quiet");
		f.findViewById(R.id.titleTextSave).performClick();
		Intent chooser = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent as its EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@company.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The siren is too quiet", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void ultimateEditionShowsVersionAndGoesBackToAbout() {
		PurchaseUltimateEditionActivity p = Robolectric.buildActivity(PurchaseUltimateEditionActivity.class).setup().get();
		assertEquals("Version  2.1", ((TextView) p.findViewById(R.id.tv_version_numb)).getText().toString());
		p.findViewById(R.id.titleButtonBack).performClick();
		assertOpened(p, AboutActivity.class);
	}

	/**
	 * getNextStartedActivity consumes the intent it returns, so successive calls check successive
	 * starts. If nothing was started it returns null, and the chained call throws instead of
	 * failing the assertion.
	 */
	private static void assertOpened(Activity from, Class<?> cls) {
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}
}
