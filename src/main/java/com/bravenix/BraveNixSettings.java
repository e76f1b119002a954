/*
 * Shows the fruitpref settings screen, storing each choice in the wallpaper's named preferences
 * file so the engine picks it up.
 */
package com.bravenix;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class BraveNixSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getPreferenceManager().setSharedPreferencesName(BraveNixWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.fruitpref);
	}
}
