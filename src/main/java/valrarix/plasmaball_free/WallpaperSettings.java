/*
 * Settings screen binding the settings XML preferences to the private preferences file named in
 * VersionDefinition, which getGlobalPrefs also opens.
 */
package valrarix.plasmaball_free;

import android.content.SharedPreferences;
import android.os.Bundle;

import valrarix._engine30.BaseWallpaperSettingsActivity;

public class WallpaperSettings extends BaseWallpaperSettingsActivity
{
    @Override
    protected void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

        // Must precede addPreferencesFromResource so the added preferences use this file.
        getPreferenceManager().setSharedPreferencesName(VersionDefinition.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected SharedPreferences getGlobalPrefs() {
    	return getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, MODE_PRIVATE);
    }
}
