/*
 * Lists the speech regions used to pick a text-to-speech engine.
 */
package lib.wordbit.tts;

public class SpeechRegions {
    public enum SpeechRegion {
        AR,
        US,
        UK,
        DE,
        ES,
        FR,
        IT,
        HE,
        KR,
        CH,
        JP
    }
}
