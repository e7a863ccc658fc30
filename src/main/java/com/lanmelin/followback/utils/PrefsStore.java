package com.lanmelin.followback.utils;

import android.content.Context;

/**
 * The older name of Session, kept for the drawer screens: the same store under get, put and has.
 */
public class PrefsStore extends Session {

    public PrefsStore(Context context) {
        super(context);
    }

    public String get(String key) {
        return getValue(key);
    }

    public void put(String key, String value) {
        setValue(key, value);
    }

    public boolean has(String key) {
        return hasKey(key);
    }
}
