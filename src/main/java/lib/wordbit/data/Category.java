/*
 * Immutable category row. DbInitializer.read sets wordDetailHidden when the word_detail_hidden
 * column is non-zero, which rebuild writes as 1 or 0.
 */
package lib.wordbit.data;

/**
 * A row of the categories table.
 */
public class Category {
    private final int id;
    private final String name;
    private final boolean wordDetailHidden;

    public Category(int id, String name, boolean wordDetailHidden) {
        this.id = id;
        this.name = name;
        this.wordDetailHidden = wordDetailHidden;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isWordDetailHidden() {
        return wordDetailHidden;
    }
}
