/*
 * US English engine: web audio uses the voice URL with type 2, and system TTS uses Locale.US.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class AmericanTts extends BaseTts {
    public AmericanTts() {
        urlBase = "https://dict.youdao.com/dictvoice?audio=%s&type=";
        langCode = "en";
        locale = Locale.US;
        urlTemplates = new String[] {
            urlBase + "2"
        };
    }

    @Override
    protected String normalizeText() {
        // Unlike the base class, this keeps spaces and punctuation.
        return  text
                .replaceAll("\\u00a0", " ")
                .trim();
    }
}
