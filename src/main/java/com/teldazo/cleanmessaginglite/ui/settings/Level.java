package com.teldazo.cleanmessaginglite.ui.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The filter's settings: level 2 is lenient; privacy 1 sends the server only 40 characters.
 */
public class Level {

    public int getLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_key_level", 1);
    }

    public int getPrivacy(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_key_privacy", 0);
    }
}
