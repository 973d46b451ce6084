/*
 * UK English engine: web audio uses the voice URL with type 1, and system TTS uses Locale.UK.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class BritishTts extends BaseTts {
    public BritishTts() {
        urlBase = "https://dict.youdao.com/dictvoice?audio=%s&type=";
        langCode = "uk";
        locale = Locale.UK;
        urlTemplates = new String[] {
            urlBase + "1",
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
