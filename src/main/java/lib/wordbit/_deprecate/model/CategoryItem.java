/*
 * Immutable id triple read from JSON keys id, category_id and item_id; the constructor is private,
 * so fromJson is the only way to build one.
 */
package lib.wordbit._deprecate.model;

import org.json.JSONObject;

@Deprecated
public class CategoryItem {
    public final int id;
    public final int categoryId;
    public final int itemId;

    private CategoryItem(int id, int categoryId, int itemId) {
        this.id = id;
        this.categoryId = categoryId;
        this.itemId = itemId;
    }

    /**
     * Missing fields read as 0.
     */
    public static CategoryItem fromJson(JSONObject json) {
        return new CategoryItem(json.optInt("id"), json.optInt("category_id"), json.optInt("item_id"));
    }
}
