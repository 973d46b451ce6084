/*
 * Holds the Prefs key and default for the category of the study position; currentCategoryId reads
 * it, and EventLogger writes it.
 */
package lib.wordbit.data.store.category;

import lib.page.core.Prefs;

public class CategoryPrefs {
    /**
     * Written by EventLogger.setPosition together with the item of the study position.
     */
    public static final String KEY_CURRENT_CATEGORY_ID = "current_category_id";

    /**
     * Id of the first category in assets/words.json, studied until a position is stored.
     */
    public static final int FIRST_CATEGORY_ID = 1;

    public static int currentCategoryId() {
        return Prefs.get(KEY_CURRENT_CATEGORY_ID, FIRST_CATEGORY_ID);
    }
}
