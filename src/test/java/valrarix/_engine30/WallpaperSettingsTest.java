/*
 * Runs the wallpaper's renderer alongside its settings activity and checks that preference edits
 * reach the renderer on its next frame. One test changes the idle line count, the start colour,
 * the camera distance and the touch zone. It reads the results from the recorded draws, the
 * uploaded vertex data and a renderer field, and shows that an empty count falls back to the
 * resource default. The other test simulates picking an image through the content resolver and
 * checks that the stored copy becomes a background texture of that image's size.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import valrarix.plasmaball_free.IsolatedRenderer;
import valrarix.plasmaball_free.R;
import valrarix.plasmaball_free.WallpaperSettings;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	/**
	 * Field initializers run in order, so the recorder is installed before the wallpaper below
	 * starts making GL calls.
	 */
	private final GLRecorder gl = GLRecorder.install();
	/**
	 * Started at 1080 by 1920, with the surface already created and sized by startWallpaper.
	 */
	private final IsolatedRenderer renderer = WallpaperServiceTest.renderer(WallpaperServiceTest.startWallpaper(1080, 1920));
	private final WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);

	/**
	 * The cast is unchecked; asking for the wrong preference type fails with a ClassCastException
	 * where the result is assigned.
	 */
	@SuppressWarnings("deprecation")
	private <T> T preference(final String key) {
		return (T) settings.findPreference(key);
	}

	@Test
	public void theRunningWallpaperTakesUpAChangedSettingOnItsNextFrame() {
		for (final String key : new String[] { "pref_plasma_color_start", "pref_plasma_color_end",
				"pref_plasma_count_idle", "pref_touch_press", "pref_background", "pref_background_custom_enabled",
				"pref_background_custom", "pref_camera_distance", "pref_cameraspeed" })
			assertNotNull(key, preference(key));
		final EditTextPreference count = preference("pref_plasma_count_idle");
		assertEquals(settings.getString(R.string.pref_plasma_count_idle_def), count.getText());
		assertEquals("GLOBE", this.<ListPreference>preference("pref_touch_press").getValue());
		// A frame before any edit, so the later frames reflect only the changes made below.
		gl.frame(renderer);

		count.setText("5");
		this.<EditTextPreference>preference("pref_plasma_color_start").setText("#00FF00");
		// Five idle lines give exactly five line strips in the next frame.
		assertEquals(5, GLRecorder.count(gl.frame(renderer), 'L'));
		// A path's first vertex: x, y, z, then the start colour.
		assertEquals(0.0f, gl.lastBuffer[3], 0.0f);
		// The colour #00FF00 reaches the vertex data as red 0, green 1 and blue 0, so it is mapped
		// into 0..1.
		assertEquals(1.0f, gl.lastBuffer[4], 0.0f);
		assertEquals(0.0f, gl.lastBuffer[5], 0.0f);

		// An empty count cannot be parsed as a number, so getFloat falls back to the resource
		// default; "far" is equally no number for the distance, and the frame must still draw the
		// default count.
		count.setText("");
		this.<EditTextPreference>preference("pref_camera_distance").setText("far");
		assertEquals(Integer.parseInt(settings.getString(R.string.pref_plasma_count_idle_def)),
				GLRecorder.count(gl.frame(renderer), 'L'));

		this.<ListPreference>preference("pref_touch_press").setValue("ANYWHERE");
		gl.frame(renderer);
		// Reads the renderer's stored zone through its toString.
		assertEquals("ANYWHERE", ReflectionHelpers.getField(renderer, "prefTouchPressZone").toString());
	}

	@Test
	public void aPickedImageBecomesTheBackground() throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 20 by 10 PNG built in memory, so the texture size expected at the end is known.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		final Uri picked = Uri.parse("content://media/picked.png");
		// The activity reading this Uri through its content resolver gets these PNG bytes.
		shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

		// Clicking the preference should start a pick request, which is captured next.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), preference("pref_background_custom"));
		final Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The activity stores a name for the copied image, and the file appears in its files
		// directory under that name with ".png" appended.
		final String name = settings.getSharedPreferences("WallpaperPrefs", 0).getString("pref_background_custom", null);
		assertTrue(new File(settings.getFilesDir(), name + ".png").isFile());

		this.<CheckBoxPreference>preference("pref_background_custom_enabled").setChecked(true);
		// One frame picks up the enabled custom background and its name.
		gl.frame(renderer);
		assertEquals(name, ReflectionHelpers.getField(renderer, "prefBackground"));
		final TextureManager.TextureInfo background = renderer.rm.texManager.loadTextureFromPath(name, false, true);
		// 20 by 10 matches the picked image rather than the bundled 64 by 32 background.
		assertEquals(20, background.width);
		assertEquals(10, background.height);
	}
}
