/*
 * Runs raw SQL against an SQLiteOpenHelper. queryObject reads the first row into a JSONObject
 * keyed by column name, and execute runs a statement with no bind arguments on the writable
 * database.
 */
package lib.wordbit._deprecate;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DbQueryUtil {
    /**
     * The first row as {column: value}, or null when the query returns no row.
     */
    public static JSONObject queryObject(SQLiteOpenHelper helper, String sql) {
        // try-with-resources closes the cursor on every path, including the early null return.
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) {
            if (!c.moveToFirst()) return null;
            JSONObject obj = new JSONObject();
            for (int n = 0; n < c.getColumnCount(); n++) {
                // Integers become long, floats double and text String, while blob and null columns
                // are stored as JSONObject.NULL. For duplicate column names the last value wins,
                // since put overwrites.
                switch (c.getType(n)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        obj.put(c.getColumnName(n), c.getLong(n));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        obj.put(c.getColumnName(n), c.getDouble(n));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        obj.put(c.getColumnName(n), c.getString(n));
                        break;
                    default:
                        obj.put(c.getColumnName(n), JSONObject.NULL);
                }
            }
            return obj;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep it out of the method's
            // signature.
            throw new IllegalStateException(e);
        }
    }

    public static void execute(SQLiteOpenHelper helper, String sql) {
        helper.getWritableDatabase().execSQL(sql);
    }
}
