/*
 * Sends clicks on the custom background preference to an image picker; on its result, copies the
 * image into private storage, points the preference at the new name and deletes the file it
 * replaces.
 */
package valrarix._engine30;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Settings screen; the custom background preference picks an image and copies it into the app's
 * files as &lt;name&gt;.png, storing the name, new each pick, under that preference's key.
 */
public abstract class BaseWallpaperSettingsActivity extends PreferenceActivity {
	
	
	private static final String KEY = "pref_background_custom";
	private static final int PICK = 0x7b9;
	
	
	protected abstract SharedPreferences getGlobalPrefs();
	
	
	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen screen, final Preference preference) {
		if (!KEY.equals(preference.getKey())) return super.onPreferenceTreeClick(screen, preference);
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
		return true;
	}
	
	@Override
	protected void onActivityResult(final int request, final int result, final Intent data) {
		super.onActivityResult(request, result, data);
		if (request != PICK || result != RESULT_OK || data == null) return;
		// The millisecond suffix gives each pick its own file name, so the copy never overwrites
		// the file the preference still points at.
		final String name = "background_custom_" + System.currentTimeMillis();
		try (InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = openFileOutput(name + ".png", MODE_PRIVATE)) {
			out.write(AppContext.readAll(in));
		} catch (final Exception e) {
			// A failed read or write removes any partial file and leaves the stored name
			// unchanged.
			deleteFile(name + ".png");
			return;
		}
		final SharedPreferences prefs = getGlobalPrefs();
		final String previous = prefs.getString(KEY, null);
		// The old file goes only after the new copy is complete.
		if (previous != null) deleteFile(previous + ".png");
		prefs.edit().putString(KEY, name).apply();
	}
	
	
}
