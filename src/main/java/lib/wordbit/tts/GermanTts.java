/*
 * German engine: base URL template ending in "de", with Locale.GERMAN.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class GermanTts extends BaseTts {
    public GermanTts() {
        langCode = "de";
        locale = Locale.GERMAN;
        urlTemplates = new String[]{
                urlBase + this.langCode
        };
    }
}
