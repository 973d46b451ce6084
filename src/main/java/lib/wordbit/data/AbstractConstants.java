/*
 * Abstract switches and ids that each app variant supplies: which popups and pronunciation symbols
 * show, which categories lack detail, the speech region and the no-favorite id.
 */
package lib.wordbit.data;

import lib.wordbit.tts.SpeechRegions;

/**
 * Per-flavour constants, handed to AppManager.initialize at app start.
 */
public abstract class AbstractConstants {
    public abstract boolean shouldShowLockScreenPopup();

    public abstract boolean showsUkSymbol();

    public abstract boolean showsBigUkSymbol();

    public abstract boolean showsVoice2Symbol();

    public abstract int primaryNoDetailCategory();

    public abstract int secondaryNoDetailCategory();

    public abstract SpeechRegions.SpeechRegion getSpeechRegion();

    public abstract int noFavoriteItemId();
}
