/*
 * Opens study.db at version 2, holding a daily study-count log keyed by a date string and a log of
 * recently seen item ids with dates. onCreate builds both tables with AUTOINCREMENT keys and
 * indexes on date and item_id. Upgrading from version 1 creates the date index on the recent log,
 * which onCreate also builds.
 */
package lib.wordbit._deprecate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@Deprecated
public class StudyDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "study.db";
    private static final int DATABASE_VERSION = 2;

    public StudyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_study_log  (idx INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, scount INTEGER)");
        db.execSQL("CREATE TABLE tbl_recent_log  (idx INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, date TEXT)");
        db.execSQL("CREATE INDEX tbl_study_log_index             ON tbl_study_log (date);");
        db.execSQL("CREATE INDEX tbl_recent_log_index            ON tbl_recent_log (item_id);");
        db.execSQL("CREATE INDEX tbl_recent_log_date_index            ON tbl_recent_log (date);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases stored at version 1 run this; later version bumps need their own branches
        // here.
        if(oldVersion < 2) {
            db.execSQL("CREATE INDEX tbl_recent_log_date_index            ON tbl_recent_log (date);");
        }
    }
}
