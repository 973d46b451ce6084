/*
 * Chinese engine: base URL template ending in "zh", with Locale.CHINA.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class ChineseTts extends BaseTts {
    public ChineseTts() {
        langCode = "zh";
        locale = Locale.CHINA;
        urlTemplates = new String[] {
            urlBase + this.langCode,
        };
    }
}
