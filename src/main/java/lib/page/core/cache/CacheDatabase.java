/*
 * Stores string payloads under a key in one SQLite table, each row carrying an expiry written as
 * GMT ISO text. One helper instance is kept per process on the application context. put replaces
 * any existing rows for the key, and the JSON helpers serialise an object and default its lifetime
 * to about ten years.
 */
package lib.page.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lib.page.core.date.DateFormats;
import lib.page.core.util.Logger;

import org.json.JSONObject;

/**
 * 키별 데이터를 만료 시각과 함께 저장하는 캐시 DB.
 */
public class CacheDatabase extends SQLiteOpenHelper {

    static int version = 1;
    static CacheDatabase instance;
    static int openCount;

    /**
     * 60 * 24 * 365 * 10 = 5,256,000 minutes, ten 365-day years.
     */
    static int expireMinutes = 60 * 24 * 365 * 10;

    /**
     * Synchronized so concurrent first calls share one helper; using the application context keeps
     * no activity referenced.
     */
    public static synchronized CacheDatabase getInstance(Context context) {
        if ( instance == null) {
            instance = new CacheDatabase(context.getApplicationContext());
        }
        openCount++;
        return instance;
    }

    private CacheDatabase(Context context) {
        super(context,"cache.db",null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE items(                        " +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT,    " +
                        "key TEXT NOT NULL,                       " +
                        "data TEXT NOT NULL,                      " +
                        "expire_at TEXT NOT NULL,                 " +
                        "refreshed_count INTEGER DEFAULT 0      " +
                        ");                                       " );

        // The key index serves the delete that put runs before each insert.
        db.execSQL("CREATE INDEX items_key ON items (key);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A schema version change discards all cached rows instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS items");
        onCreate(db);
    }

    public CacheDatabase putWithTtl(String key, String data, int ttlInMinutes) {
        if ( key == null ) {
            return this;
        }

        // Expiry is now plus ttl minutes on a GMT calendar; a ttl of 60 gives a moment one hour
        // ahead.
        Calendar calendar = Calendar.getInstance(DateFormats.gmt);
        calendar.add(Calendar.MINUTE, ttlInMinutes);

        return put(key, data, calendar.getTime());
    }

    public synchronized CacheDatabase put(String key, String data, Date expireAt) {
        if ( key == null ) {
            return this;
        }

        // Deleting first keeps one row per key; both steps run under this object's lock, which
        // remove also takes reentrantly.
        remove(key);

        SQLiteDatabase db = getWritableDatabase();
        SimpleDateFormat format = DateFormats.newIsoFormat();
        try {
            db.execSQL("INSERT INTO items (key, data, expire_at) VALUES (?,?,?);",
                    new String[]{key, data, format.format(expireAt)});
        }
        finally {
            // The database is closed after every write, so each call reopens it through
            // getWritableDatabase.
            db.close();
        }
        return this;
    }

    public synchronized CacheDatabase remove(String key) {

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("DELETE FROM items where key = ?", new String[]{ key });
        }
        finally {
            db.close();
        }
        return this;
    }

    public void putJsonWithTtl(String key, JSONObject object, int ttlInMinutes) {
        String data = object.toString();
        if (data != null) {
            putWithTtl(key, data, ttlInMinutes);
        } else {
            Logger.error("JSONObject serialization falied key:" + key);
        }
    }

    public void putJson(String key, JSONObject object) {
        putJsonWithTtl(key, object, expireMinutes);
    }


}
