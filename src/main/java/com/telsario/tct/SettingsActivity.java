/*
 * Activity whose only setup, after the base onCreate, adds the preference items from the XML
 * resource; PreferenceActivity itself stores what the user changes.
 */
package com.telsario.tct;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default shared preferences from res/xml/preferences.xml.
 */
public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
