/*
 * Static helpers that read and write single typed values in the application's default
 * SharedPreferences, all resolved through one application Context. Each getter returns the stored
 * value for the key, or the caller's default when the key is absent, and each setter or remove
 * changes just that one key. Every type shares the same preference file, so a key should be read
 * with the same type it was written with; the platform getters throw ClassCastException on a
 * mismatch.
 */
package lib.page.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    /**
     * Read once, when the class is first initialised, and reused by every method, so the context
     * BaseApplication2 returns at that moment is the one all preferences go through.
     */
    static private Context appContext = BaseApplication2.getAppContext();

    /**
     * Gives the raw SharedPreferences for callers that need several reads in one place instead of
     * the single-key helpers.
     */
    static public SharedPreferences get() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    static public String get(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getString(key, defaultValue);
    }

    /**
     * Every setter below follows the same pattern: a new editor per call, with exactly one key
     * changed.
     */
    static public void set(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        editor.putString(key, value).apply();
        editor.commit();
    }

    static public int get(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getInt(key, defaultValue);
    }

    static public void set(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        editor.putInt(key, value).apply();
        editor.commit();
    }

    static public long get(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getLong(key, defaultValue);
    }

    static public void set(String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        editor.putLong(key, value).apply();
        editor.commit();
    }

    static public float get(String key, float defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getFloat(key, defaultValue);
    }

    static public void set(String key, float value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        editor.putFloat(key, value).apply();
        editor.commit();
    }

    static public boolean get(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getBoolean(key, defaultValue);
    }

    static public void set(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(key, value).apply();
        editor.commit();
    }

    /**
     * Deletes the key whatever type it was stored as; a later get then returns the caller's
     * default.
     */
    static public void remove(String key) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        editor.remove(key);
        editor.commit();
    }

}
