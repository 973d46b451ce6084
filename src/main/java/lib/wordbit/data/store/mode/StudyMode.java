/*
 * EventLogger stores these value strings in Prefs and compares against them on read, so they must
 * stay unchanged.
 */
package lib.wordbit.data.store.mode;

/**
 * Where the studied items come from: a word category, or the user's saved list.
 */
public enum StudyMode {
    CATEGORY("category"),
    SAVED("saved");

    private final String value;

    StudyMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
