package com.teldazo.cleanmessaginglite.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.teldazo.cleanmessaginglite.R;
import com.teldazo.cleanmessaginglite.enums.QKPreference;

/**
 * The app's colours: the theme and background preferences, else the colours of the resources.
 */
public class ThemeManager {
    private static SharedPreferences sPrefs;
    private static Resources sResources;

    public static void init(Context context) {
        sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        sResources = context.getResources();
    }

    public static int getColor() {
        return sPrefs.getInt(QKPreference.THEME.getKey(), sResources.getColor(R.color.theme_primary));
    }

    public static int getBackgroundColor() {
        return sPrefs.getInt(QKPreference.BACKGROUND.getKey(), sResources.getColor(R.color.background));
    }

    public static int getTextOnColorPrimary() {
        return sResources.getColor(R.color.text_on_primary);
    }
}
