package com.lanmelin.followback.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key-value store (SharedPreferences "session"): the access token, the profile and
 * the tracking flags. Values set here are seen by every instance once committed.
 */
public class Session {

    private static final String PREFS_NAME = "session";

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public Session(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The store is shared by name, so a new instance on the application context is the same store.
     */
    public static Session getInstance(Context context) {
        return new Session(context);
    }

    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public void setValue(String key, String value) {
        editor.putString(key, value);
    }

    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    public void commit() {
        editor.commit();
    }

    /**
     * Removes every value, as on logout.
     */
    public void clear() {
        editor.clear().commit();
    }
}
