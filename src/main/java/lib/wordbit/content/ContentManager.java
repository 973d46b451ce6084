/*
 * Eagerly created singleton. getFavoriteItemId reads the constants again on each call, which gives
 * -1 with AppConstants.
 */
package lib.wordbit.content;

import lib.wordbit.AppManager;

public class ContentManager {
    private static final ContentManager instance = new ContentManager();

    public static ContentManager getInstance() {
        return instance;
    }

    /**
     * The special "Favorite" entry, which can't itself be saved: the app constants' no-favorite id.
     */
    public int getFavoriteItemId() {
        return AppManager.instance.getConstants().noFavoriteItemId();
    }
}
