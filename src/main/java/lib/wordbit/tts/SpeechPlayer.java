/*
 * Single entry point for pronouncing text, choosing on each call between web audio and the system
 * engine according to AppSettings. The web path builds a URL from the current engine and streams
 * it through a MediaPlayer on a new thread, replacing any earlier player. The system path keeps a
 * BaseTts and replaces it on flush. Both paths report back through OnCompleteListener: after
 * playback ends for web audio, and right after the speech request for the system engine.
 */
package lib.wordbit.tts;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.io.IOException;

import lib.page.core.util.Logger;
import lib.wordbit.data.store.AppSettings;

public class SpeechPlayer {
    /**
     * Created lazily by getInstance; later calls return the same object.
     */
    private static SpeechPlayer instance;
    private BaseTts tts;
    private MediaPlayer mediaPlayer;

    public static SpeechPlayer getInstance() {
        if (instance == null) {
            instance = new SpeechPlayer();
        }
        return instance;
    }

    public void play(String text) {
        // play uses QUEUE_FLUSH, so on the system path any earlier speech is stopped first.
        playWithCallback(text, null, TextToSpeech.QUEUE_FLUSH);
    }

    public void playWithCallback(String text, final OnCompleteListener listener, final int queueMode) {
        if (AppSettings.isWebTtsEnabled()) {
            playWebTts(text, listener);
        } else {
            playSystemTts(text, listener, queueMode);
        }
    }

    private void playWebTts(String text, final OnCompleteListener listener) {
        String url = resolveTts().getAudioUrl(text);
        // The URL is built on the caller's thread; only the blocking prepare and the start run on
        // the new thread.
        new Thread(() -> {
            playUrl(listener, url);
        }).start();
    }

    private void playUrl(OnCompleteListener listener, String url) {
        // Locking on this serializes overlapping requests, so one thread's player is not swapped
        // out by another in the middle of setup.
        synchronized (this) {
            try {
                prepareMediaPlayer(listener);
                Logger.debug("speakWebTTS => " + url);
                mediaPlayer.setDataSource(url);
                // The synchronous prepare blocks until the stream is ready, which is why this runs
                // off the calling thread.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                // Only IOException is caught; the listener still fires, as nothing will play.
                Logger.error(e.getLocalizedMessage());
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }
    }

    private void prepareMediaPlayer(final OnCompleteListener listener) {
        if (mediaPlayer != null) {
            releasePlayer();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onComplete();
                }
                // A newer request may already have replaced (and released) this player.
                synchronized (SpeechPlayer.this) {
                    if (mp == mediaPlayer) {
                        releasePlayer();
                    }
                }
            }
        });
    }

    private synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    private void playSystemTts(String text, final OnCompleteListener listener, final int queueMode) {
        // The system engine is resolved again on every flush, so a changed language applies; it
        // takes over the previous TextToSpeech to stop and shut it down. QUEUE_ADD keeps the cached
        // engine. The web path resolves a new engine on every call.
        if (tts == null || queueMode == TextToSpeech.QUEUE_FLUSH) {
            BaseTts previous = tts;
            tts = resolveTts();
            if (previous != null) {
                // Hands the old TextToSpeech to the new engine so that its speakWithMode can shut
                // it down before creating another.
                tts.tts = previous.tts;
            }
        }
        if (tts != null) {
            if (queueMode == TextToSpeech.QUEUE_FLUSH) {
                stopSpeaking();
            }

            tts.speak(text, queueMode, new OnSpeakListener() {
                @Override
                public void onSpeak() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        }
    }

    public void stopSpeaking() {
        // Does nothing when no system engine exists yet or when it is idle; web playback is not
        // affected.
        if (tts != null && tts.tts != null && tts.tts.isSpeaking()) {
            tts.tts.stop();
        }
    }

    /**
     * Called when web playback ends or fails with an IOException, or right after the system engine
     * request.
     */
    public interface OnCompleteListener {
        public void onComplete();
    }

    interface OnSpeakListener {
        /**
         * TextToSpeech(system tts)로 발음을 요청한 직후 호출된다.
         * 실제로 발음이 완료되었을 때를 판단할 수 없다.
         */
        public void onSpeak();
    }

    private BaseTts resolveTts() {
        return TtsEngineFactory.getInstance().getEngine();
    }
}
