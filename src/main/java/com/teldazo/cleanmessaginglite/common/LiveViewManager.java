package com.teldazo.cleanmessaginglite.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teldazo.cleanmessaginglite.enums.QKPreference;
import com.teldazo.cleanmessaginglite.interfaces.LiveView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Refreshes registered views at once and again each time their preference changes.
 */
public class LiveViewManager {
    private static final Map<Object, Map<QKPreference, LiveView>> sViews = new WeakHashMap<>();
    private static SharedPreferences.OnSharedPreferenceChangeListener sListener;

    public static void init(Context context) {
        sListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                for (Map<QKPreference, LiveView> views : new ArrayList<>(sViews.values())) {
                    for (Map.Entry<QKPreference, LiveView> view : views.entrySet()) {
                        if (view.getKey().getKey().equals(key)) {
                            view.getValue().refresh(key);
                        }
                    }
                }
            }
        };
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(sListener);
    }

    public static void registerView(QKPreference preference, Object parent, LiveView view) {
        Map<QKPreference, LiveView> views = sViews.get(parent);
        if (views == null) {
            views = new HashMap<>();
            sViews.put(parent, views);
        }
        views.put(preference, view);
        view.refresh(preference.getKey());
    }
}
