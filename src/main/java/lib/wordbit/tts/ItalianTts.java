/*
 * Italian engine: base URL template ending in "it", with Locale.ITALIAN.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class ItalianTts extends BaseTts {
    public ItalianTts() {
        langCode = "it";
        locale = Locale.ITALIAN;
        urlTemplates = new String[] {
                urlBase + this.langCode,
        };
    }
}
