/*
 * Opens the upsell screen and checks that its description and five bullets show their strings,
 * that the upgrade button opens a store page, and that close finishes the activity.
 */
package valrarix.plasmaball_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpsellActivityTest {
	@Test
	public void showsTextsLeadsToStoreAndCloses() {
		UpsellActivity a = Robolectric.setupActivity(UpsellActivity.class);
		int[] views = { R.id.upsell_desc, R.id.upsell_bullet1, R.id.upsell_bullet2, R.id.upsell_bullet3,
				R.id.upsell_bullet4, R.id.upsell_bullet5 };
		// Relies on upsell_text1 and the next five string ids being consecutive and in the same
		// order as the views array.
		for (int i = 0; i < 6; i++)
			assertEquals(a.getString(R.string.upsell_text1 + i),
					((TextView) a.findViewById(views[i])).getText().toString());

		a.findViewById(R.id.button_upgrade).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// This is the same store link the how-to screen's upgrade button opens.
		assertEquals("market://details?id=valrarix.plasmaball", i.getDataString());
		a.findViewById(R.id.button_close).performClick();
		assertTrue(a.isFinishing());
	}
}
