/*
 * Builds the whole settings screen from R.xml.settings and holds no state of its own, so nothing
 * here needs care when items change.
 */
package com.mirario.application.ukulelechords;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The settings screen that both menus open. It stores the note system, the text size and the
 * chord size in the default preferences, where ChordActivity reacts to each change.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This method is deprecated on PreferenceActivity since API 11, hence the suppression
        // above.
        addPreferencesFromResource(R.xml.settings);
    }
}
