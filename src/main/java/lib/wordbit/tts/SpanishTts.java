/*
 * Spanish (Spain) engine. Web audio comes from a separate dictionary audio URL instead of the
 * shared base, and system TTS uses es-ES.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class SpanishTts extends BaseTts{
    private final String baseUrl = "https://audio1.spanishdict.com/audio?lang=es&text=%s";

    public SpanishTts() {
        langCode = "es";
        locale = new Locale("es", "ES");
        urlTemplates = new String[] {
                baseUrl
        };
    }


    @Override
    protected String normalizeText() {
        return  text
                .replaceAll("\\u00a0", " ")
                .trim();
    }
}
