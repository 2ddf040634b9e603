/*
 * Hosts the preference screen built from root_preferences as the activity's whole content. The
 * fragment replaces android.R.id.content, so no layout is inflated, and the preference library
 * writes each change to the default shared preferences itself.
 */
package com.welderix.tv.popular.UI.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.welderix.tv.popular.R;

/**
 * Settings: the colour theme, kept in the default shared preferences under "theme".
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every create, so a fragment restored after rotation is replaced by a fresh one.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
