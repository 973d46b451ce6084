/*
 * Returns fixed answers for every switch in AbstractConstants, and nothing is read at runtime.
 */
package lib.wordbit.data;

import lib.wordbit.tts.SpeechRegions;

/**
 * Constants of the English word app: US speech, no UK/voice2 symbols, no category without detail.
 */
public class AppConstants extends AbstractConstants {
    @Override
    public boolean shouldShowLockScreenPopup() {
        return true;
    }

    @Override
    public boolean showsUkSymbol() {
        return false;
    }

    @Override
    public boolean showsBigUkSymbol() {
        return false;
    }

    @Override
    public boolean showsVoice2Symbol() {
        return false;
    }

    @Override
    public int primaryNoDetailCategory() {
        // Both no-detail category slots hold -1, and so does the no-favorite id below.
        return -1;
    }

    @Override
    public int secondaryNoDetailCategory() {
        return -1;
    }

    @Override
    public SpeechRegions.SpeechRegion getSpeechRegion() {
        return SpeechRegions.SpeechRegion.US;
    }

    @Override
    public int noFavoriteItemId() {
        // ContentManager.getFavoriteItemId returns this value.
        return -1;
    }
}
