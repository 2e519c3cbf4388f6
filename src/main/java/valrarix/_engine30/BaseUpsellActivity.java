/*
 * Fills the upsell layout with texts a subclass assigns to the protected fields, and wires its
 * upgrade button to FULL_VERSION_PACKAGE's store page and its close button to finish.
 */
package valrarix._engine30;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the full version's description and five bullets, with a button to its store page.
 */
public class BaseUpsellActivity extends Activity {
	
	
	protected String FULL_VERSION_PACKAGE, description, bullet1, bullet2, bullet3, bullet4, bullet5;
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Set first: every layout and view id below is resolved through AppContext.
		AppContext.setContext(this);
		super.onCreate(savedInstanceState);
		setContentView(AppContext.getIdentifier("upsell", "layout"));
		final String[] texts = { description, bullet1, bullet2, bullet3, bullet4, bullet5 };
		// Index 0 fills upsell_desc; indices 1 to 5 fill upsell_bullet1 to upsell_bullet5.
		for (int i = 0; i < texts.length; i++)
			((TextView) findViewById(AppContext.getIdentifier(i == 0 ? "upsell_desc" : "upsell_bullet" + i, "id")))
					.setText(texts[i]);
		HowToActivity.button(this, "button_upgrade", v -> HowToActivity.openStore(this, FULL_VERSION_PACKAGE));
		HowToActivity.button(this, "button_close", v -> finish());
	}
	
	
}
