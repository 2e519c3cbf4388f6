/*
 * Sets the inherited upsell fields (full version package, a description and five bullet strings
 * from resources), then runs the base onCreate.
 */
package valrarix.plasmaball_free;

import android.os.Bundle;

import valrarix._engine30.BaseUpsellActivity;

public class UpsellActivity extends BaseUpsellActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        FULL_VERSION_PACKAGE = VersionDefinition.FULL_VERSION_PACKAGE;

        description = getBaseContext().getString(R.string.upsell_text1);
        bullet1 = getBaseContext().getString(R.string.upsell_text2);
        bullet2 = getBaseContext().getString(R.string.upsell_text3);
        bullet3 = getBaseContext().getString(R.string.upsell_text4);
        bullet4 = getBaseContext().getString(R.string.upsell_text5);
        bullet5 = getBaseContext().getString(R.string.upsell_text6);
		
		// Called last so the fields are set when the base onCreate runs.
		super.onCreate(savedInstanceState);
	}
}
