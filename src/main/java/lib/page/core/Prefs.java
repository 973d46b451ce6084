package lib.page.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Every accessor uses the default SharedPreferences of the context captured below.
 */
public class Prefs {
    /**
     * This runs once, when Prefs is first used. Whatever getAppContext returns at that moment
     * serves every later call.
     */
    static private Context appContext = BaseApplication2.getAppContext();

    static public SharedPreferences get() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Each getter returns defaultValue when the key is absent. Reading a key stored under another
     * type throws ClassCastException.
     */
    static public String get(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getString(key, defaultValue);
    }

    /**
     * Each setter opens its own editor, so writing several keys one after another makes separate
     * writes.
     */
    static public void set(String key, String value) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        prefs.putString(key, value).apply();
        prefs.commit();
    }

    static public int get(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getInt(key, defaultValue);
    }

    static public void set(String key, int value) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        prefs.putInt(key, value).apply();
        prefs.commit();
    }

    static public long get(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getLong(key, defaultValue);
    }

    static public void set(String key, long value) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        prefs.putLong(key, value).apply();
        prefs.commit();
    }

    static public float get(String key, float defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getFloat(key, defaultValue);
    }

    static public void set(String key, float value) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        prefs.putFloat(key, value).apply();
        prefs.commit();
    }

    static public boolean get(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                appContext).getBoolean(key, defaultValue);
    }

    static public void set(String key, boolean value) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        prefs.putBoolean(key, value).apply();
        prefs.commit();
    }

    /**
     * Removing a key that is not stored changes nothing.
     */
    static public void remove(String key) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        prefs.remove(key);
        prefs.commit();
    }

}
