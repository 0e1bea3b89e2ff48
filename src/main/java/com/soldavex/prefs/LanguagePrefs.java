/*
 * Stores the chosen language under the key "language" in the SDK's private SharedPreferences file,
 * reached through the context SoldaVex holds. getLanguage returns null when no context is set or
 * nothing has been saved.
 */
package com.soldavex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldavex.manager.SoldaVex;
import com.soldavex.util.SdkConstants;

/**
 * The language the user chose; null until one is chosen.
 */
public class LanguagePrefs {
    private static final String KEY = "language";
    private static LanguagePrefs instance;

    public static LanguagePrefs getInstance() {
        if (instance == null) instance = new LanguagePrefs();
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = SoldaVex.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveLanguage(String language) {
        // apply writes to disk in the background, but later getLanguage calls see the new value
        // from memory at once.
        prefs().edit().putString(KEY, language).apply();
    }

    public String getLanguage() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY, null);
    }
}
