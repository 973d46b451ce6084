/*
 * Arabic engine: base URL template ending in "ar", with an Arabic locale.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class ArabicTts extends BaseTts {
    public ArabicTts() {
        langCode = "ar";
        locale = new Locale("ar");
        urlTemplates = new String[] {
                urlBase + "ar",
        };
    }
}
