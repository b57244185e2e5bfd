/*
 * Process-wide wrapper around one private SharedPreferences file that holds game state, settings
 * and stats as typed values, with plain and _DC-suffixed keys side by side. The first getInstance
 * call creates the single instance and later calls return it, so every caller reads and writes the
 * same store. Each writer uses apply, so readers see a new value at once while the disk write
 * happens in the background.
 */
package com.ralvitor.sudoku;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPrefUtils {
    public static final String KEY_CURRENT_GAME_MODE = "current_game_mode";
    public static final String KEY_GAME_AVAILABLE_HINT_COUNT = "game_hint_count";
    public static final String KEY_GAME_AVAILABLE_HINT_COUNT_DC = "game_hint_count_dc";
    public static final String KEY_GAME_DATA = "game_data";
    public static final String KEY_GAME_DATA_DC = "game_data_dc";
    public static final String KEY_GAME_MISTAKE_COUNT = "game_mistake_count";
    public static final String KEY_GAME_MISTAKE_COUNT_DC = "game_mistake_count_dc";
    public static final String KEY_GAME_MODE = "game_mode";
    public static final String KEY_GAME_MODE_DC = "game_mode_dc";
    public static final String KEY_GAME_SAVED = "game_saved";
    public static final String KEY_GAME_SOUND = "game_sound";
    public static final String KEY_GAME_STATS = "game_stats_new";
    public static final String KEY_GAME_TIME = "game_time";
    public static final String KEY_GAME_TIME_DC = "game_time_dc";
    /**
     * Created lazily; only the context given to the first getInstance call opens the file, and
     * contexts passed later are ignored.
     */
    private static SharedPrefUtils instance;
    private SharedPreferences preferences = null;

    private SharedPrefUtils(Context context) {
        // The file name must stay as is, or saved games and stats are no longer found.
        this.preferences = context.getSharedPreferences("suduku", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads racing on the first call cannot create two instances.
     */
    public static synchronized SharedPrefUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefUtils(context);
        }
        return instance;
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putFloat(key, value);
        edit.apply();
    }

    public float getFloat(String key, float defValue) {
        return this.preferences.getFloat(key, defValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * This getter takes no default parameter; a missing key reads as 0.
     */
    public long getLong(String key) {
        return this.preferences.getLong(key, 0);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    /**
     * The Boolean is unboxed when stored, so a null value throws NullPointerException; a null
     * default passed to getBoolean fails the same way.
     */
    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public Boolean getBoolean(String key, Boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public void putStringSet(String key, Set<String> set) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putStringSet(key, set);
        edit.apply();
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        return this.preferences.getStringSet(key, defValue);
    }

    /**
     * Removes only the game data entry; mode, time, counts and stats stay. resetAll instead
     * empties the whole file.
     */
    public void reset() {
        this.preferences.edit().remove(KEY_GAME_DATA).apply();
    }

    public void resetAll() {
        this.preferences.edit().clear().apply();
    }
}
