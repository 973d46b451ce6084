/*
 * Keeps bookmark folders and bookmarked items in a SQLite database reached through one shared
 * instance, which getInstance creates lazily on first call. The constructor keeps the reserved
 * bookmark row with id 0 pointing at the favorite item id from ContentManager. onCreate builds
 * both tables, their indexes, a "favorite" folder and that reserved row. Folder positions are
 * spaced 40000 apart: addFolder reads the highest position through getLastFolder, adds 40000,
 * inserts, then rereads the last folder to return it. getFavoriteFolderId finds the folder by name
 * and falls back to addFolder when none is found.
 */
package lib.wordbit._deprecate;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

import lib.page.core.BaseApplication2;
import lib.page.core.util.Logger;
import lib.wordbit.content.ContentManager;

import org.json.JSONObject;

@Deprecated
public class BookmarkDbHelper extends SQLiteOpenHelper {

    /**
     * Shared instance; set only inside the synchronized getInstance and never cleared here.
     */
    static BookmarkDbHelper instance = null;
    public interface OnAccessListener {
        void onAccess();
    }
    // Database table
    public static final String T_ITEM_BOOKMARK = "item_bookmarks";

    public static final String T_FOLDER = "folders";

    /**
     * Called on every getInstance call, alongside the accessCount tally below.
     */
    public static OnAccessListener listener = null;
    static int accessCount = 0;
    /**
     * Passed to SQLiteOpenHelper; an existing database stored at version 1 is sent through
     * onUpgrade.
     */
    static int dbVersion = 2;
    public static synchronized BookmarkDbHelper getInstance() {
        if (instance == null) {
            final Context context = BaseApplication2.getAppContext();
            instance = new BookmarkDbHelper(context);
        }
        // Counts every call, including the one that creates the instance.
        accessCount++;
        if (listener != null) listener.onAccess();
        return instance;
    }
    public int positionOffset = 40000;

    /**
     * Static so onCreate and onUpgrade can read it; the constructor assigns it before it first
     * opens the database.
     */
    public static int favoriteItemId = -1;
    private BookmarkDbHelper(Context context) {
        super(context, "wrong.db", null,dbVersion);
        // Must come before the query below, because that query is the first open of the database
        // and is what runs onCreate or onUpgrade, which insert this value.
        favoriteItemId = ContentManager.getInstance().getFavoriteItemId();
        Logger.info("FAVORITE_ITEM_ID =>"+ favoriteItemId);

        try {
            // Any exception from this lookup or the update is printed and construction still
            // completes.
            JSONObject obj = DbQueryUtil.queryObject(this, //favorite 의 idx 는 0번이다.
                    String.format(Locale.US, "SELECT id, item_id FROM %s WHERE id = %d",
                            T_ITEM_BOOKMARK,
                            0));
            int prev_id = obj.optInt("item_id");
            // For example, if the row stores 12 and ContentManager now reports 15, the row's
            // item_id is rewritten to 15.
            if (prev_id != favoriteItemId) {
                String sql = String.format(Locale.US,
                        "UPDATE %s SET item_id = %d WHERE id = %d",
                        T_ITEM_BOOKMARK,
                        favoriteItemId,
                        0
                );
                        DbQueryUtil.execute(this, sql);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            db.execSQL(String.format(Locale.US,
                    "CREATE TABLE folders (id INTEGER PRIMARY KEY, position INTEGER, name TEXT, count INTEGER, created_at INTEGER, updated_at INTEGER);"));

            db.execSQL(String.format(Locale.US,
                    "CREATE TABLE item_bookmarks (id INTEGER PRIMARY KEY, folder_id INTEGER,word TEXT, position INTEGER, item_id INTEGER, item_type INTEGER, created_at INTEGER);"));


            db.execSQL(String.format(Locale.US,
                    "CREATE INDEX folder_id_on_item_bookmarks            ON item_bookmarks (folder_id);"));
            db.execSQL(String.format(Locale.US,
                    "CREATE INDEX folder_id_position_on_item_bookmarks   ON item_bookmarks (folder_id, position);"));
            db.execSQL(String.format(Locale.US,
                    "CREATE INDEX folder_id_word_on_item_bookmarks       ON item_bookmarks (folder_id, item_id);"));
            db.execSQL(String.format(Locale.US,
                    "CREATE INDEX folder_id_created_at_on_item_bookmarks ON item_bookmarks (folder_id, created_at);")); // query list of folder

            db.execSQL(String.format(Locale.US,
                    "CREATE INDEX position_on_folders ON folders (position);"));

            // On a fresh table the INTEGER PRIMARY KEY gives this folder id 1, which the reserved
            // row below uses as its folder_id; position 40000 is the first step of the spacing
            // addFolder continues.
            db.execSQL("INSERT INTO folders (position, name, count, created_at, updated_at) VALUES (?,?, 0, strftime('%s','now'), strftime('%s','now'));",
                    new Object[]{
                            40000,
                            "favorite"
                    });

            // Reserved row with id 0 in folder 1 holds the favorite item; the constructor keeps
            // its item_id current.
            db.execSQL("INSERT INTO item_bookmarks (id , folder_id, word, position, item_id, item_type, created_at) VALUES (?,?,?,?,?,?, strftime('%s','now'));",
                    new Object[]{
                            0,//favorite 의 idx 는 0번이다.
                            1,//the id of folder favorite
                            "Favorite",
                            0,
                            favoriteItemId,
                            1});

        }catch(Exception ex) {
            Logger.debug(ex.getLocalizedMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database gets the reserved favorite row added to folder 1, then folder 1's
        // count column is recomputed from its actual rows.
        if(oldVersion < 2) {
            db.execSQL("INSERT INTO item_bookmarks (id , folder_id, word, position, item_id, item_type, created_at) VALUES (?,?,?,?,?,?, strftime('%s','now'));",
                    new Object[]{
                            0,//favorite 의 idx 는 0번이다.
                            1,//the id of folder favorite
                            "favorite",
                            0,
                            favoriteItemId,
                            1});

            db.execSQL(String.format(Locale.US,
                    "UPDATE folders SET count = (SELECT count(*) AS count FROM item_bookmarks WHERE folder_id = 1) WHERE id = 1;"));
        }
    }

    public JSONObject addFolder(String name){
        // With a highest position of 80000 the new folder gets 120000; with no folders
        // getLastPosition gives 0, so the first folder gets 40000.
        int position = this.getLastPosition() + 40000;
        JSONObject obj = null;

        String sql = "INSERT INTO folders (position, name, count, created_at, updated_at) VALUES (?,?, 0, strftime('%s','now'), strftime('%s','now'));";
        // The try-with-resources closes this database handle after the insert; an insert failure
        // is only logged, and the method still returns the folder with the highest position.
        try (SQLiteDatabase db = this.getWritableDatabase()){
            db.execSQL(sql, new Object[]{position, name});
        }catch(Exception ex) {
            Logger.debug("c ==>"+ ex.getLocalizedMessage());
        }

        // The new row has the highest position, so the last folder by position is the one just
        // inserted.
        obj = getLastFolder();
        return obj;
    }

    /**
     * Gives 0 when getLastFolder returns null, which addFolder turns into a first position of
     * 40000.
     */
    public Integer getLastPosition(){
        int last = 0;
        JSONObject obj = this.getLastFolder();
        if(obj != null) {
            return obj.optInt("position");
        }

        return last;
    }

    public JSONObject getLastFolder(){
        JSONObject obj = null;

        String sql = String.format(Locale.US,
                "SELECT %s FROM folders ORDER BY position DESC LIMIT 1",
                "id, position, name, count"
                );

        obj = DbQueryUtil.queryObject(this, sql);

        return obj;
    }

    /**
     * Returns that folder's rows oldest first; the caller owns the Cursor and must close it.
     */
    public Cursor queryItemsInFolder(int folder){
        SQLiteDatabase  db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM item_bookmarks WHERE folder_id = " + folder + " ORDER BY created_at ASC", null);
        return c;
    }

    //즐겨찾기를 하는 폴더의 id 를 돌려주는데 만일 존재하지 않는다면 즐겨찾기를 폴더가 만들어지게 되면서 id 를 돌려준다.
    public Integer getFavoriteFolderId() {
        // Matches the name against an escaped SQL literal; when no row comes back, addFolder
        // creates the folder and its returned row supplies the id.
        JSONObject obj = DbQueryUtil.queryObject(this,
                String.format(Locale.US,
                "SELECT id FROM %s WHERE name = %s",
                T_FOLDER, DatabaseUtils.sqlEscapeString("favorite")));
        int id = 1;
        if(obj == null) {
            obj = addFolder("favorite");
        }
        id = obj.optInt("id");
        return id;
    }
}
