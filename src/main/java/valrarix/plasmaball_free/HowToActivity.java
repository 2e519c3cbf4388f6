/*
 * Fills the base how-to screen's settings for the free build before the base onCreate reads them.
 */
package valrarix.plasmaball_free;

import android.os.Bundle;

public class HowToActivity extends valrarix._engine30.HowToActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		FULL_VERSION_PACKAGE = VersionDefinition.FULL_VERSION_PACKAGE;
		IS_FREE_VERSION = true;
		if (IS_FREE_VERSION)
			APP_NAME = R.string.app_name;
		else
			APP_NAME = R.string.app_name_paid;

		super.onCreate(savedInstanceState);
	}
}
