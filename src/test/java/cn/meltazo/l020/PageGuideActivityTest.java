/*
 * Checks under Robolectric that tapping the guide's start button launches OneKeyConfigActivity and
 * finishes the guide.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First-launch guide. */
@RunWith(RobolectricTestRunner.class)
public class PageGuideActivityTest {
	@Test
	public void startButtonGoesOnToOneKeySetup() {
		PageGuideActivity guide = Robolectric.buildActivity(PageGuideActivity.class).setup().get();
		guide.findViewById(R.id.guideButtonStart).performClick();
		// Robolectric's shadow records started intents rather than launching them, so the next
		// started intent is read back from it.
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(OneKeyConfigActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
