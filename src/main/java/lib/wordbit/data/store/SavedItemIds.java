/*
 * Keeps two JSON arrays in Prefs: saved words as [categoryId, itemId] pairs appended in saving
 * order, and the ids of wrongly answered items. Every method parses the stored string afresh,
 * changes that copy and writes the whole array back, so nothing is cached between calls. getItems
 * and getIds return item ids only, and the getItems order is what the saved-list study position
 * indexes.
 */
package lib.wordbit.data.store;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import lib.page.core.Prefs;
import lib.wordbit.data.CategoryItem2;

/**
 * The user's saved words, as [categoryId, categoryItemId] pairs in saving order, and the ids of
 * wrongly answered quiz items in a separate list. Both are JSON arrays in Prefs.
 */
public class SavedItemIds {
    private static final String KEY_SAVED = "saved_item_ids";
    private static final String KEY_WRONG = "wrong_item_ids";

    /**
     * Saves the item, or removes it when already saved. Returns true when it is saved now.
     */
    public static boolean toggle(CategoryItem2 item) {
        if (item == null) return false;
        JSONArray saved = read(KEY_SAVED);
        int at = indexOf(saved, item.getCategoryId(), item.getId());
        if (at >= 0) {
            // Example: with [[1,5],[2,8]] stored, toggling category 1, item 5 finds index 0,
            // stores [[2,8]] and returns false.
            saved.remove(at);
        } else {
            saved.put(new JSONArray().put(item.getCategoryId()).put(item.getId()));
        }
        Prefs.set(KEY_SAVED, saved.toString());
        return at < 0;
    }

    public static boolean isSaved(int categoryId, int id) {
        return indexOf(read(KEY_SAVED), categoryId, id) >= 0;
    }

    public static int count() {
        return read(KEY_SAVED).length();
    }

    /**
     * The ids of the last saved items, at most max of them, newest first.
     */
    public static List<Integer> getIds(int max) {
        List<Integer> all = getItems();
        List<Integer> ids = new ArrayList<>();
        // Walks from the end so the newest come first: with ids [4,9,7] and max 2 it returns
        // [7,9], and a max of 0 or less gives an empty list.
        for (int n = all.size() - 1; n >= 0 && ids.size() < max; n--) {
            ids.add(all.get(n));
        }
        return ids;
    }

    /**
     * The ids of all saved items, oldest first (the order of the saved-list study position).
     */
    public static List<Integer> getItems() {
        JSONArray saved = read(KEY_SAVED);
        List<Integer> ids = new ArrayList<>();
        for (int n = 0; n < saved.length(); n++) {
            // Only the second element of each pair is kept, so the category is dropped here.
            ids.add(saved.optJSONArray(n).optInt(1));
        }
        return ids;
    }

    public static void addWrongItem(CategoryItem2 item) {
        if (item == null) return;
        JSONArray wrong = read(KEY_WRONG);
        // Duplicates are skipped by item id alone; a new id is appended at the end.
        for (int n = 0; n < wrong.length(); n++) {
            if (wrong.optInt(n) == item.getId()) return;
        }
        Prefs.set(KEY_WRONG, wrong.put(item.getId()).toString());
    }

    private static int indexOf(JSONArray saved, int categoryId, int id) {
        for (int n = 0; n < saved.length(); n++) {
            JSONArray pair = saved.optJSONArray(n);
            // A pair matches only on both ids, so the same item id under two categories makes two
            // entries.
            if (pair.optInt(0) == categoryId && pair.optInt(1) == id) return n;
        }
        return -1;
    }

    private static JSONArray read(String key) {
        try {
            // A missing key reads as "[]" and unparsable text as an empty array, which the next
            // write then replaces.
            return new JSONArray(Prefs.get(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
