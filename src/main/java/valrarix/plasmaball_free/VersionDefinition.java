package valrarix.plasmaball_free;

/**
 * Set IS_FREE_VERSION to true for the free version; false for the paid version.
 */
public class VersionDefinition
{
	static final boolean IS_FREE_VERSION = true;
	
	static final String FULL_VERSION_PACKAGE = "valrarix.plasmaball";
	static final String PACKAGE_NAME = "valrarix.plasmaball_free";
	/**
	 * The settings screen reads and writes this preferences file; renaming it loses saved
	 * settings.
	 */
	static final String SHARED_PREFS_NAME = "WallpaperPrefs";
	
	static final String TAG = "Plasma Ball";
}
