package com.ralvitor.sudoku.utils;

import com.ralvitor.sudoku.SharedPrefUtils;

/**
 * Key-value store over the app's preferences file, reached through CoreApp's context, so it needs
 * CoreApp.onCreate to have run.
 */
public class SharedPrefsHelper {
    private static SharedPrefsHelper instance;

    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    private SharedPrefUtils prefs() {
        return SharedPrefUtils.getInstance(CoreApp.getInstance());
    }

    public void save(String key, String value) {
        prefs().putString(key, value);
    }

    public void save(String key, int value) {
        prefs().putInt(key, value);
    }

    public int get(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public String get(String key) {
        return prefs().getString(key, null);
    }
}
