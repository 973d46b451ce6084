/*
 * Immutable join result. As DbInitializer.read builds it, categoryId equals category.getId() and
 * itemId is the id passed first to Item2, since each pair comes from the same column.
 * getOtherItems excludes an item from its own list by this id.
 */
package lib.wordbit.data;

/**
 * A row of category_items (the place of an item in a category), joined with its item and category.
 * The id is what saved lists and the notification store.
 */
public class CategoryItem2 {
    private final int id;
    private final int categoryId;
    private final int itemId;
    private final Item2 item;
    private final Category category;

    public CategoryItem2(int id, int categoryId, int itemId, Item2 item, Category category) {
        this.id = id;
        this.categoryId = categoryId;
        this.itemId = itemId;
        this.item = item;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getItemId() {
        return itemId;
    }

    public Item2 getItem() {
        return item;
    }

    public Category getCategory() {
        return category;
    }
}
