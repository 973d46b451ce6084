/*
 * Picks the BaseTts subclass for the app's configured speech region. Each getInstance call builds
 * a new factory, and its constructor reads the region and applies the saved accent for English.
 * The constructor stores the chosen engine in a static field, so getEngine returns an engine that
 * matches the settings at that call.
 */
package lib.wordbit.tts;

import android.text.TextUtils;

import lib.wordbit.AppManager;
import lib.wordbit.data.store.AppSettings;

class TtsEngineFactory {
    private static TtsEngineFactory instance;
    /**
     * Static, so it is shared across factory instances and overwritten by each getInstance call.
     */
    private static BaseTts engine;

    public static TtsEngineFactory getInstance() {
        instance = new TtsEngineFactory();
        return instance;
    }

    public BaseTts getEngine() {
        return engine;
    }

    private TtsEngineFactory() {
        SpeechRegions.SpeechRegion region = AppManager.instance.getConstants().getSpeechRegion();
        region = resolveRegion(region);

        if (region == SpeechRegions.SpeechRegion.AR) {
            engine = new ArabicTts();
        } else if (region == SpeechRegions.SpeechRegion.DE) {
            engine = new GermanTts();
        } else if (region == SpeechRegions.SpeechRegion.US) {
            engine = new AmericanTts();
        } else if (region == SpeechRegions.SpeechRegion.UK) {
            engine = new BritishTts();
        } else if (region == SpeechRegions.SpeechRegion.ES) {
            engine = new SpanishTts();
        } else if (region == SpeechRegions.SpeechRegion.FR) {
            engine = new FrenchTts();
        } else if (region == SpeechRegions.SpeechRegion.HE) {
            engine = new HebrewTts();
        } else if (region == SpeechRegions.SpeechRegion.IT) {
            engine = new ItalianTts();
        } else if (region == SpeechRegions.SpeechRegion.KR) {
            engine = new KoreanTts();
        } else if (region == SpeechRegions.SpeechRegion.CH) {
            engine = new ChineseTts();
        } else if (region == SpeechRegions.SpeechRegion.JP) {
            engine = new JapaneseTts();
        } else {
            // Reached for any region without a branch, including null, so US English is the
            // fallback.
            engine = new AmericanTts();
        }
    }

    private SpeechRegions.SpeechRegion resolveRegion(SpeechRegions.SpeechRegion region) {
        // Only US and UK can be swapped. For example, a UK region with accent "us" yields US and
        // an AmericanTts; any other accent value leaves the region unchanged.
        if (region == SpeechRegions.SpeechRegion.US || region == SpeechRegions.SpeechRegion.UK) {
            String speaker = AppSettings.getSpeakerAccent();
            if (TextUtils.equals(speaker, "us")) {
                region = SpeechRegions.SpeechRegion.US;
            } else if (TextUtils.equals(speaker, "uk")) {
                region = SpeechRegions.SpeechRegion.UK;
            }
        }
        return region;
    }
}
