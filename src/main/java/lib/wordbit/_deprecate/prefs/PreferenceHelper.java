/*
 * Reads and writes settings in the private "preference_store" SharedPreferences; every method
 * except getPreferences passes the application context. Some getters count how often a hint has
 * been shown, bumping a stored counter on each call until a limit. Two getters cache a boolean in
 * a static field on first read, so later changes to the stored value go unseen until the process
 * restarts. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package lib.wordbit._deprecate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import lib.page.core.BaseApplication2;
import lib.page.core.util.Logger;
import lib.wordbit._deprecate.model.CategoryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PreferenceHelper {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("preference_store", Context.MODE_PRIVATE);
    }

    /**
     * The first three calls see 0, 1 and 2, store the next value and return true; from the fourth
     * call on the value is 3 or more, so it returns false and stops writing.
     */
    public static boolean shouldShowGuideHelp() {
        int value = getPreferences(BaseApplication2.getAppContext()).getInt("guide_help", 0);

        Logger.debug("help_view_count =>" + value);
        if(value > 2) return false;

        getPreferences(BaseApplication2.getAppContext())
                .edit()
                .putInt("guide_help", value + 1)
                .apply();
        return true;
    }


    /**
     * Returns null when nothing is stored, and also when the stored text is not valid JSON, since
     * item stays null after the printed exception.
     */
    public static CategoryItem getCurrentCategoryItem(){

        SharedPreferences pref = getPreferences(BaseApplication2.getAppContext());

        String jsonStr = pref.getString("current_category_item", null);
        if(jsonStr == null) return null;
        CategoryItem item = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            Logger.debug(" JSON => " + json.toString());
            item = CategoryItem.fromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Expects a JSON array of objects, each with an integer "id"; the "[]" default gives an empty
     * list, and on a parse error the ids read before the bad element are still returned.
     */
    public static List<Integer> getSelectedCategories() {
        List<Integer> ids = new ArrayList<>();
        SharedPreferences pref = getPreferences(BaseApplication2.getAppContext());
        String jsonStr = pref.getString("selected_categories", "[]");

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for(int n = 0 ;n < jsonArray.length();n++) {
                JSONObject jsonObject = jsonArray.getJSONObject(n);
                int id = jsonObject.getInt("id");
                ids.add(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * Read from preferences once, then reused for the rest of the process.
     */
    static Boolean ttsButtonClicked;
    public static boolean shouldShowTtsHelp() {
        if(ttsButtonClicked == null) ttsButtonClicked = getPreferences(BaseApplication2.getAppContext())
                .getBoolean("is_tts_button_clicked", false);
        int tts_help = getPreferences(BaseApplication2.getAppContext()).getInt("tts_help", 0);
        // Calls one to four see counts 0 to 3, store the next count and return the cached click
        // flag; from the fifth call the count is 4 or more, so it returns true without writing.
        if(tts_help > 3)
            return true;
        else
            getPreferences(BaseApplication2.getAppContext())
                    .edit()
                    .putInt("tts_help", tts_help + 1)
                    .apply();
        return ttsButtonClicked;
    }

    static Boolean moreButtonClicked ;
    public static boolean isMoreButtonClicked() {
        if(moreButtonClicked == null) moreButtonClicked = getPreferences(BaseApplication2.getAppContext())
                .getBoolean("is_more_button_clicked", false);
        return moreButtonClicked;
    }

    /**
     * Reads true when the key has never been set.
     */
    public static boolean isFirstGuide() {
        return getPreferences(BaseApplication2.getAppContext())
                .getBoolean("is_first_guide", true);
    }

    public static boolean isUseLock() {
        return getPreferences(BaseApplication2.getAppContext())
                .getBoolean("use_lock", false);
    }

    /**
     * Returns an empty string when no code has been stored.
     */
    public static String getPinCode() {
        return getPreferences(BaseApplication2.getAppContext())
                .getString("pin_code", "");
    }

    public static void setPinCode(String code) {
        getPreferences(BaseApplication2.getAppContext())
                .edit()
                .putString("pin_code", code)
                .apply();

    }

    /**
     * Whether the quiz shows its compact header; false until set.
     */
    public static boolean getSimpleActionbarState() {
        return getPreferences(BaseApplication2.getAppContext())
                .getBoolean("simple_actionbar_state", false);
    }

    public static void setSimpleActionbarState(boolean state) {
        getPreferences(BaseApplication2.getAppContext())
                .edit()
                .putBoolean("simple_actionbar_state", state)
                .apply();
    }
}
