/*
 * Opens the how-to screen under Robolectric and checks its text and its three buttons. One asks
 * the live wallpaper chooser to preselect this package's WallpaperService, one opens the store
 * page for valrarix.plasmaball, and one closes the screen.
 */
package valrarix.plasmaball_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest {
	@Test
	public void explainsAndLeadsToChooserStoreAndClose() {
		HowToActivity a = Robolectric.setupActivity(HowToActivity.class);
		String text = ((TextView) a.findViewById(R.id.howto_description)).getText().toString();
		// The shown text is the howto_text1 format filled in with the app name.
		assertEquals(a.getString(R.string.howto_text1, a.getString(R.string.app_name)), text);
		assertTrue(text.contains(a.getString(R.string.app_name)));

		// The click runs at once, so the activity it started can be read from the shadow right
		// after.
		a.findViewById(R.id.button_takeme).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
		assertEquals(new ComponentName(a, "valrarix.plasmaball_free.WallpaperService"),
				i.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		a.findViewById(R.id.button_upgrade).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=valrarix.plasmaball", i.getDataString());

		a.findViewById(R.id.button_close).performClick();
		// Closing starts nothing new; it only finishes the activity.
		assertTrue(a.isFinishing());
	}
}
