package com.teldazo.cleanmessaginglite.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A conversation's own settings, falling back to the app-wide ones.
 */
public class ConversationPrefsHelper {
    public static final String CONVERSATIONS_FILE = "conversation_";

    private final SharedPreferences mPrefs;
    private final SharedPreferences mConversationPrefs;

    public ConversationPrefsHelper(Context context, long threadId) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mConversationPrefs = context.getSharedPreferences(CONVERSATIONS_FILE + threadId, Context.MODE_PRIVATE);
    }

    public boolean getNotificationsEnabled() {
        return getBoolean("pref_key_notifications", true);
    }

    public boolean getNotificationsEnabledspam() {
        return getBoolean("pref_key_notifications_spam", true);
    }

    public boolean getWakePhoneEnabled() {
        return getBoolean("pref_key_wake", false);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return mConversationPrefs.getBoolean(key, mPrefs.getBoolean(key, defaultValue));
    }
}
