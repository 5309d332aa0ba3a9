/*
 * Checks that the help screen loads into its WebView an HTML asset chosen by the default Locale,
 * falling back to the English page for a language without one. The Locale is a JVM-wide setting,
 * so it is saved when the test object is built and put back after each test.
 */
package com.meltazo.ip6.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.meltazo.ip6.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpDocumentAcitivityTest {
	private final Locale saved = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
	}

	/** Opens the help screen under a device language and returns it. */
	private HelpDocumentAcitivity open(String language) {
		// Set before building, because the page is chosen while the activity is set up.
		Locale.setDefault(new Locale(language));
		return Robolectric.buildActivity(HelpDocumentAcitivity.class).setup().get();
	}

	private static String page(HelpDocumentAcitivity help) {
		return shadowOf((WebView) help.findViewById(R.id.wv_webview)).getLastLoadedUrl();
	}

	@Test
	public void showsThePageOfTheDeviceLanguage() {
		HelpDocumentAcitivity help = open("de");
		assertEquals("file:///android_asset/IP6DE.htm", page(help));
		// "ja" has no page of its own and gets the English one.
		assertEquals("file:///android_asset/IP6En.htm", page(open("ja")));
		help.findViewById(R.id.btn_back_help).performClick();
		assertEquals(true, help.isFinishing());
	}

	@Test
	public void everyLanguagePageIsInTheAssets() throws Exception {
		String[] languages = { "zh", "en", "de", "da", "es", "fi", "fr", "it", "nl", "nb", "pl", "pt", "ru", "sv", "tr", "el" };
		for (String language : languages) {
			HelpDocumentAcitivity help = open(language);
			String url = page(help);
			// Removing the URL prefix leaves the asset path. open fails on a missing asset, and
			// reading one byte shows the file is not empty.
			InputStream in = help.getAssets().open(url.substring("file:///android_asset/".length()));
			assertEquals(language + " " + url, true, in.read() >= 0);
			in.close();
		}
	}
}
