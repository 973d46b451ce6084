/*
 * French engine using the "fr" URL suffix. Its normalization also strips apostrophes, so "l'eau"
 * is sent as "leau".
 */
package lib.wordbit.tts;

import java.util.Locale;

public class FrenchTts extends BaseTts {
    public FrenchTts() {
        langCode = "fr";
        locale = Locale.FRENCH;
        urlTemplates = new String[] {
                urlBase + this.langCode
        };
    }

    @Override
    protected String normalizeText() {
        return super.normalizeText().replaceAll("'", "");
    }
}
