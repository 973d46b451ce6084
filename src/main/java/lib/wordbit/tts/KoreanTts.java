/*
 * Korean engine with the URL suffix "ko", Locale.KOREA and its own text rules.
 */
package lib.wordbit.tts;

import java.util.Locale;

public class KoreanTts  extends BaseTts {
    public KoreanTts() {
        langCode = "kr";
        locale = Locale.KOREA;
        urlTemplates = new String[] {
                urlBase + "ko",
        };
    }

    @Override
    protected String normalizeText() {
        // Spaces are removed and commas become "..", so "a, b" becomes "a..b". The last pattern is
        // a regex, so each "." in it matches any character.
        return text
                .replaceAll("\\u00a0", " ")
                .trim()
                .replaceAll(" ", "")
                .replaceAll(":", "-")
                .replaceAll(",", "..")
                .replaceAll("\"", "") // 큰 따옴표 제거
                .replaceAll(".X.", "..");
    }
}
