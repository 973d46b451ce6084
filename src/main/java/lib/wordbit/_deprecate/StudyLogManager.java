/*
 * Reads the per-date study count from study.db through a StudyDbHelper that is built lazily and
 * held by one eagerly created instance. getInstance sets the context on every call, and that
 * context must be set before getDbHelper first runs, because the helper is built from it.
 * incrementDailyCount only reads: it returns the stored count plus one, or 1 when no row matches,
 * and nothing here writes the result back.
 */
package lib.wordbit._deprecate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lib.page.core.BaseApplication2;

@Deprecated
public class StudyLogManager {

    private Context context = null;
    private StudyDbHelper dbHelper = null;

    private SQLiteDatabase db = null;

    private static String studyLogTable = "tbl_study_log";
    private static String recentLogTable = "tbl_recent_log";
    String historyOnListKey = "setting_is_history_on_list";
    /**
     * Created at class load, before any context exists; getInstance fills in the context.
     */
    private static StudyLogManager instance = new StudyLogManager();
    public static StudyLogManager getInstance() {
        instance.context = BaseApplication2.getAppContext();
        return instance;
    }

    public int incrementDailyCount(String date) {
        int today_count = 1;
        // The opened database is kept in a field; this method only reads from it.
        this.db = this.getDbHelper().getReadableDatabase();

        Cursor cursor = db.query(studyLogTable, new String[]{"idx", "scount"}, "date = ?", new String[]{date}, null, null, null, null);

        try {
            // An idx of -1 marks that no row exists for this date.
            int idx = cursor.moveToFirst() ? cursor.getInt(0) : -1;
            if (idx != -1) {
                today_count = cursor.getInt(1);
                // For example, a stored scount of 4 returns 5; with no row, or if reading throws,
                // the result stays 1.
                today_count = today_count + 1;
                return today_count;
            }


        } catch (Exception ex) {
            // fall back to a count of 1
        } finally {
            // Closed on every path, including the early return inside the try.
            if (cursor != null) cursor.close();
        }


        return today_count;
    }



    private StudyDbHelper getDbHelper() {
        if (this.dbHelper == null) {
            this.dbHelper = new StudyDbHelper(this.context);
        }

        return this.dbHelper;
    }

}
