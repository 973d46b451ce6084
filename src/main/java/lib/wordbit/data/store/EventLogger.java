/*
 * Keeps the study position and a per-day move counter in Prefs, plus a few study flags. A category
 * position is written as mode, category id (under the CategoryPrefs key) and item id, and a
 * saved-list position as mode and index. Both forms log the move and raise the day's count.
 * Readers such as ItemController check getStudyMode first and then read the matching keys, so the
 * keys of the other form are left as they were, not cleared.
 */
package lib.wordbit.data.store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.page.core.BaseApplication2;
import lib.page.core.Prefs;
import lib.page.core.util.Logger;
import lib.wordbit._deprecate.prefs.PreferenceHelper;
import lib.wordbit.data.store.category.CategoryPrefs;
import lib.wordbit.data.store.mode.StudyMode;

/**
 * Study events and the study position, stored in Prefs. The position is either a (category,
 * item) pair while studying a category, or an index into SavedItemIds.getItems() while studying
 * the saved list; each setPosition form also sets which of the two is studied.
 */
public class EventLogger {
    private static final String KEY_STUDY_MODE = "study_source";
    private static final String KEY_LAST_ITEM_ID = "last_item_id";
    private static final String KEY_CURRENT_INDEX = "current_index";
    private static final String KEY_TODAY_DATE = "today_date";
    private static final String KEY_TODAY_COUNT = "today_count";

    public static void log(String event, int value1, int value2) {
        // Joins the three values with spaces; ItemController passes an empty event, so a move to
        // category 3, item 12 logs " 3 12".
        Logger.log(event + " " + value1 + " " + value2);
    }

    /**
     * Stored as the "use_lock" flag that PreferenceHelper.isUseLock reads.
     */
    public static void logLockScreenUse(boolean use) {
        // Goes through PreferenceHelper's SharedPreferences, not Prefs; apply() updates memory at
        // once and writes to disk in the background.
        PreferenceHelper.getPreferences(BaseApplication2.getAppContext())
                .edit()
                .putBoolean("use_lock", use)
                .apply();
    }

    public static void setHideTtsNotice(boolean hide) {
        Prefs.set("hide_tts_notice", hide);
    }

    /**
     * Saved-item count above which saving a word reminds the user to back up.
     */
    public static int backupRemindThreshold() {
        return Prefs.get("backup_remind_threshold", 50);
    }

    /**
     * Item id of the category position, -1 before any is stored.
     */
    public static int getLastItemId() {
        return Prefs.get(KEY_LAST_ITEM_ID, -1);
    }

    /**
     * A StudyMode value; StudyMode.CATEGORY until setPosition(event, index) is used.
     */
    public static String getStudyMode() {
        return Prefs.get(KEY_STUDY_MODE, StudyMode.CATEGORY.getValue());
    }

    public static void setPosition(String event, int categoryId, int itemId) {
        log(event, categoryId, itemId);
        Prefs.set(KEY_STUDY_MODE, StudyMode.CATEGORY.getValue());
        Prefs.set(CategoryPrefs.KEY_CURRENT_CATEGORY_ID, categoryId);
        Prefs.set(KEY_LAST_ITEM_ID, itemId);
        countToday();
    }

    public static void setPosition(String event, int index) {
        log(event, index, 0);
        Prefs.set(KEY_STUDY_MODE, StudyMode.SAVED.getValue());
        Prefs.set(KEY_CURRENT_INDEX, index);
        countToday();
    }

    /**
     * Index into the saved list, 0 before any is stored.
     */
    public static int getCurrentIndex() {
        return Prefs.get(KEY_CURRENT_INDEX, 0);
    }

    /**
     * Number of position moves made today ("0" on a new day).
     */
    public static String getTodayCount() {
        // A stored count is used only when its date string equals today's; on a new day the old
        // count is ignored without being cleared.
        if (!today().equals(Prefs.get(KEY_TODAY_DATE, ""))) return "0";
        return String.valueOf(Prefs.get(KEY_TODAY_COUNT, 0));
    }

    private static void countToday() {
        // Reads through getTodayCount so the count restarts on a new day: with a stale date it
        // gets "0" and stores 1 under today's date.
        int count = Integer.parseInt(getTodayCount());
        Prefs.set(KEY_TODAY_DATE, today());
        Prefs.set(KEY_TODAY_COUNT, count + 1);
    }

    private static String today() {
        // Locale.US keeps the digits ASCII whatever the device language, so the stored string
        // stays comparable; the date follows the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
