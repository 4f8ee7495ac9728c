package com.teldazo.cleanmessaginglite.enums;

public enum QKPreference {
    BACKGROUND("pref_key_background"),
    THEME("pref_key_theme");

    private final String mKey;

    QKPreference(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
