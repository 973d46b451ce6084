/*
 * Applies typefaces to TextViews and caches each asset typeface in a static map keyed by path, so
 * a file is read only on its first request.
 */
package lib.page.core.font;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets fonts on text views: a TTF from assets (loaded once per path) or a system family.
 */
public class FontHelper {
    private static final Map<String, Typeface> assetFonts = new HashMap<>();

    public static void setAssetFont(TextView view, String assetPath) {
        Typeface typeface = assetFonts.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), assetPath);
            assetFonts.put(assetPath, typeface);
        }
        view.setTypeface(typeface);
    }

    public static void setFontFamily(TextView view, String family) {
        // Typeface.create picks a system font by family name in normal style, and it is not
        // cached.
        view.setTypeface(Typeface.create(family, Typeface.NORMAL));
    }
}
