package ru.dravetra.nagrudnomer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the preferences that the screens read and no screen writes, and the jobs
 * started from settings (single-user choice, configurations, exercise choice, backup, restore,
 * the example and the default base).
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
