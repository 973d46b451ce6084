/*
 * Read-only access to user settings: each method asks Prefs for one key with a fixed default and
 * keeps nothing, so a value changed elsewhere shows on the next call. Nothing here writes these
 * keys.
 */
package lib.wordbit.data.store;

import lib.page.core.Prefs;

/**
 * User settings, stored in Prefs; each getter returns its default until the value is set.
 */
public class AppSettings {
    /**
     * Screen mode: "study", "cover", "quiz" or "random".
     */
    public static String getStudyMode() {
        // "study_mode" holds the screen mode; the choice between a category and the saved list is
        // a different value, which EventLogger stores under "study_source".
        return Prefs.get("study_mode", "study");
    }

    public static boolean isRightToLeft() {
        return Prefs.get("right_to_left", false);
    }

    /**
     * Text size (sp) of example sentences and their meanings.
     */
    public static float getFontSize() {
        return Prefs.get("font_size", 16f);
    }

    /**
     * "us", "uk", or "" for the region of the app constants.
     */
    public static String getSpeakerAccent() {
        return Prefs.get("speaker_accent", "");
    }

    /**
     * Off by default: speech then uses the system TextToSpeech engine.
     */
    public static boolean isWebTtsEnabled() {
        return Prefs.get("web_tts_enabled", false);
    }

    public static boolean autoSpeakEnabled() {
        return Prefs.get("auto_speak", false);
    }

    public static float mainTextSize() {
        // Defaults to 32, twice the 16 of the example and tts texts, until the user sets it.
        return Prefs.get("main_text_size", 32f);
    }

    public static float ttsTextSize() {
        return Prefs.get("tts_text_size", 16f);
    }

    public static float meanTextSize() {
        return Prefs.get("mean_text_size", 18f);
    }

    /**
     * When on, finishing a quiz moves the study position to the next item.
     */
    public static boolean isSkipToNextEnabled() {
        // Unlike the other flags here, this one defaults to true.
        return Prefs.get("skip_to_next", true);
    }
}
