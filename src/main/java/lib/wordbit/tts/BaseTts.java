/*
 * Turns text into either a web audio URL or a request to the Android system TextToSpeech engine
 * for one language. Subclasses set langCode, locale and urlTemplates in their constructors and may
 * override normalizeText. getAudioUrl normalizes the text, URL-encodes it and formats it into a
 * template. speak stores the text and listener, then rebuilds the system engine on QUEUE_FLUSH or
 * queues onto the existing one on QUEUE_ADD.
 */
package lib.wordbit.tts;

import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import lib.page.core.BaseApplication2;
import lib.page.core.util.Logger;
import lib.page.core.util.toast.ToastUtils;
import lib.wordbit.R;

public class BaseTts {
    protected final String engineName = "system_tts";
    protected String langCode = "uk";

    protected String urlBase = "https://dict.youdao.com/dictvoice?audio=%s&le=";
    protected String[] urlTemplates;
    protected String text;
    protected Locale locale = Locale.UK;
    /**
     * Created by speakWithMode on flush. SpeechPlayer may also hand a previous engine's instance
     * over here so that it gets shut down.
     */
    protected TextToSpeech tts;
    protected SpeechPlayer.OnSpeakListener playListener;

    /**
     * 스피치 텍스트에 대해서 스피치 음을 반환한다.
     * @param text to speech text
     * @return string media url
     */
    public String getAudioUrl(String text) {
        this.text = text;
        return buildUrl();
    }

    public void speak(String text, final int type, final SpeechPlayer.OnSpeakListener listener) {
        this.text = text;
        this.playListener = listener;
        speakWithMode(type);

    }

    protected String buildUrl() {
        String text = encodeText();
        // Every shown subclass supplies exactly one template, so this picks index 0.
        String urlTemplate = urlTemplates[new Random().nextInt(urlTemplates.length)];
        return String.format(urlTemplate, text);
    }

    protected String encodeText() {
        Logger.log(text);
        try {
            return URLEncoder.encode(normalizeText(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 is reported unsupported; the raw, un-normalized text is then used
        // as is.
        return text;
    }

    /**
     * Example: "New York, NY" becomes "New-York,-NY" when spaces turn into hyphens, and then loses
     * the comma to give "New-York-NY".
     */
    protected String normalizeText() {
        return text
                .replaceAll("\\u00a0", " ")
                .trim()
                .replaceAll(" ", "-")
                .replaceAll(":", "-")
                .replaceAll(",", "")
                .replaceAll("„", "")
                .replaceAll("“", "")
                .replaceAll("\"", ""); // 큰 따옴표 제거
    }

    @SuppressWarnings("deprecation")
    protected void speakWithMode(final int type) {
        if (type == TextToSpeech.QUEUE_FLUSH) {
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(BaseApplication2.getAppContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // A negative result from isLanguageAvailable means the language data is
                    // missing or unsupported; zero and above mean the language is usable.
                    if (status == TextToSpeech.SUCCESS && tts.isLanguageAvailable(locale) >= 0) {
                        tts.setLanguage(locale);
                        speakWithTts(type);
                    } else {
                        showNotSupported();
                    }

                    // Fires after init whether or not speech was queued, so the caller is notified
                    // even when the toast is shown.
                    if (playListener != null) {
                        playListener.onSpeak();
                    }
                }
            });
        } else if (type == TextToSpeech.QUEUE_ADD) {
            speakWithTts(type);
            if (playListener != null)
                playListener.onSpeak();
        }
    }

    private void speakWithTts(int type) {
        if (Build.VERSION.SDK_INT >= 21) {
            tts.speak(text, type, null, engineName);
        } else {
            tts.speak(text, type, null);
        }
    }

    private void showNotSupported() {
        ToastUtils.show(R.string.noti_not_support_system_tts, 0);
    }
}
