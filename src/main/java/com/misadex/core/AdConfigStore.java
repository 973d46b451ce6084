/*
 * Keeps a table from platform key to view class and name, plus whole-file UTF-8 reads and writes
 * for the SDK. init must run first because it binds the SharedPreferences file and creates the
 * storage directory. Before init, putPlatform does nothing and lookups fall back to the built-in
 * keys. Each entry is stored as one JSON string {name, class} under its key, so lookup parses that
 * string. A stored entry for "7" or "711" overrides the built-in banner values.
 */
package com.misadex.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Platform table of the SDK (platform key to view class and name) and its small files. The
 * built-in keys "7" and "711" are the misadex banner; entries from the schedule reply are merged
 * in and kept in SharedPreferences. Files live under filesDir/misadex.
 */
public class AdConfigStore {
    private static final String PREFS = "misadex_platforms";
    private static final String BANNER_CLASS = "com.misadex.core.platform.misadex.MisadexBannerView";
    private static AdConfigStore instance;

    private SharedPreferences prefs;
    private String storagePath;

    public static AdConfigStore getInstance() {
        if (instance == null) {
            instance = new AdConfigStore();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept instead of the caller's, so the prefs outlive any
        // activity passed in.
        Context app = context.getApplicationContext();
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        File dir = new File(app.getFilesDir(), "misadex");
        dir.mkdirs();
        storagePath = dir.getAbsolutePath();
    }

    /** Stores a platform of the schedule reply, replacing an earlier entry of the same key. */
    public void putPlatform(String key, String name, String className) {
        if (prefs == null) return;
        try {
            JSONObject entry = new JSONObject();
            entry.put("name", name);
            entry.put("class", className);
            prefs.edit().putString(key, entry.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    private String lookup(String key, String field) {
        if (prefs != null && prefs.contains(key)) {
            try {
                // A stored entry wins even when its field is missing, because optString then gives
                // "" and lookup does not fall through. Example: key "7" stored as {"name":"x"}
                // gives class "", not the banner class. Unparseable JSON does fall through to the
                // built-ins.
                return new JSONObject(prefs.getString(key, "{}")).optString(field, "");
            } catch (JSONException ignored) {
            }
        }
        // Reached before init, for an unstored key, or when the stored JSON cannot be parsed.
        if ("7".equals(key) || "711".equals(key)) {
            // Any field other than "class" gets the built-in name, so getPlatformName("711")
            // returns it too.
            return field.equals("class") ? BANNER_CLASS : "misadex";
        }
        return "";
    }

    /** The view class of a platform key, "" when unknown. */
    public String getPlatformClassName(String key) {
        return lookup(key, "class");
    }

    public String getPlatformName(String key) {
        return lookup(key, "name");
    }

    /** filesDir/misadex, or null before init. */
    public String getStoragePath() {
        return storagePath;
    }

    /** The UTF-8 content of the file, or null when it cannot be read. */
    public String readFile(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public void writeFile(String path, String content) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // Replaces the whole file. A failure to open or write is dropped, and the caller
                // gets no signal.
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** A device can get a dialog ad only with a device id. */
    public boolean isAvailable(String deviceId) {
        // Only null and "" are rejected; any other string, even whitespace, counts as an id.
        return deviceId != null && deviceId.length() > 0;
    }
}
