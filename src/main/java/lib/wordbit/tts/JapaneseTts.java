/*
 * Japanese engine: the URL template ends in its langCode "jp", with Locale.JAPAN.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class JapaneseTts extends BaseTts {
    public JapaneseTts() {
        langCode = "jp";
        locale = Locale.JAPAN;
        urlTemplates = new String[] {
                urlBase + this.langCode,
        };
    }
}
