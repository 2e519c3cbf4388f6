/*
 * Launcher screen: fills its text from a format string picked by IS_FREE_VERSION with the app
 * name, and wires buttons to the wallpaper preview, the full version's store page (free version
 * only) and finish; a subclass sets the protected fields first.
 */
package valrarix._engine30;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Launcher screen: how to set the wallpaper, a way to the chooser and, when free, to the full version.
 */
public class HowToActivity extends Activity {
	
	
	protected String FULL_VERSION_PACKAGE;
	protected boolean IS_FREE_VERSION;
	/**
	 * A string resource id; its text fills the description's format argument.
	 */
	protected int APP_NAME;
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		AppContext.setContext(this);
		super.onCreate(savedInstanceState);
		setContentView(AppContext.getIdentifier("howto", "layout"));
		((TextView) findViewById(AppContext.getIdentifier("howto_description", "id"))).setText(getString(
				AppContext.getIdentifier(IS_FREE_VERSION ? "howto_text1" : "howto_text1_paid", "string"),
				getString(APP_NAME)));
		button(this, "button_takeme", v -> takeMe());
		button(this, "button_upgrade", v -> openStore(this, FULL_VERSION_PACKAGE))
				.setVisibility(IS_FREE_VERSION ? View.VISIBLE : View.GONE);
		button(this, "button_close", v -> finish());
	}
	
	
	private void takeMe() {
		// Finds this package's own wallpaper service by asking which of its services answer the
		// wallpaper service action; the first match's class is the one previewed.
		final Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(getPackageName());
		try {
			startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
					WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this,
							getPackageManager().queryIntentServices(service, 0).get(0).serviceInfo.name)));
		} catch (final ActivityNotFoundException e) {
			// Without an activity for the direct preview, explain by toast and open the general
			// wallpaper chooser instead.
			Toast.makeText(this, AppContext.getIdentifier("howto_toast1", "string"), Toast.LENGTH_LONG).show();
			startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		}
	}
	
	
	/**
	 * Shared with BaseUpsellActivity; returns the view so callers can adjust it further.
	 */
	static View button(final Activity a, final String id, final View.OnClickListener l) {
		final View v = a.findViewById(AppContext.getIdentifier(id, "id"));
		v.setOnClickListener(l);
		return v;
	}
	
	static void openStore(final Activity a, final String pkg) {
		a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
	}
	
	
}
