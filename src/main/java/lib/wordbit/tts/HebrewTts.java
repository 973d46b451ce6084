/*
 * Hebrew engine: base URL template ending in "he", with a Hebrew locale.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class HebrewTts extends BaseTts {
    public HebrewTts() {
        langCode = "he";
        locale = new Locale("he");
        urlTemplates = new String[] {
                urlBase + "he",
        };
    }
}
