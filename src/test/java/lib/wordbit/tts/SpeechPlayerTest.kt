/*
 * Robolectric tests for the text-to-speech layer. They cover which BaseTts engine TtsEngineFactory
 * picks for the app's speech region and "speaker_accent", and how each engine turns text into an
 * audio URL. They also cover how SpeechPlayer speaks through the system TextToSpeech, or through a
 * MediaPlayer on that URL when "web_tts_enabled" is true. useRegion overrides AppManager's
 * constants to fix the region. @Before clears SpeechPlayer's singleton by reflection, and @After
 * restores the default constants and accent, so no engine or setting leaks between tests.
 */
package lib.wordbit.tts

import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import org.robolectric.RuntimeEnvironment
import lib.page.core.Prefs
import lib.wordbit.AppManager
import lib.wordbit.R
import lib.wordbit.data.AppConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpeechPlayerTest {

    /**
     * The region comes from the overridden AppConstants and the accent from the preference; both
     * are read when the engine is chosen.
     */
    private fun useRegion(region: SpeechRegions.SpeechRegion, accent: String) {
        AppManager.initialize(object : AppConstants() {
            override fun getSpeechRegion() = region
        })
        Prefs.set("speaker_accent", accent)
    }

    /**
     * An empty accent leaves the region's own engine in place.
     */
    private fun engineFor(region: SpeechRegions.SpeechRegion, accent: String = ""): BaseTts {
        useRegion(region, accent)
        return TtsEngineFactory.getInstance().engine
    }

    @Before
    fun freshPlayer() {
        // SpeechPlayer keeps its engine for the life of the process.
        SpeechPlayer::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Web speech is off by default so the tests use the system TextToSpeech path unless they
        // switch it on.
        Prefs.set("web_tts_enabled", false)
        useRegion(SpeechRegions.SpeechRegion.US, "")
    }

    @After
    fun appConstants() {
        AppManager.initialize(AppConstants())
        Prefs.set("speaker_accent", "")
    }

    @Test
    fun eachRegionGetsItsEngine() {
        val expected = mapOf(
                SpeechRegions.SpeechRegion.AR to ArabicTts::class.java, SpeechRegions.SpeechRegion.US to AmericanTts::class.java,
                SpeechRegions.SpeechRegion.UK to BritishTts::class.java, SpeechRegions.SpeechRegion.DE to GermanTts::class.java,
                SpeechRegions.SpeechRegion.ES to SpanishTts::class.java, SpeechRegions.SpeechRegion.FR to FrenchTts::class.java,
                SpeechRegions.SpeechRegion.IT to ItalianTts::class.java, SpeechRegions.SpeechRegion.HE to HebrewTts::class.java,
                SpeechRegions.SpeechRegion.KR to KoreanTts::class.java, SpeechRegions.SpeechRegion.CH to ChineseTts::class.java,
                SpeechRegions.SpeechRegion.JP to JapaneseTts::class.java)
        // Matching sizes ensure every SpeechRegion value has an entry in the map.
        assertEquals(SpeechRegions.SpeechRegion.values().size, expected.size)
        for ((region, type) in expected) {
            assertEquals(region.name, type, engineFor(region).javaClass)
        }
    }

    @Test
    fun accentSwapsOnlyUsAndUk() {
        // The "uk" accent turns US into BritishTts and "us" turns UK into AmericanTts. An empty
        // accent keeps the region's engine, and KR ignores the accent.
        assertEquals(BritishTts::class.java, engineFor(SpeechRegions.SpeechRegion.US, "uk").javaClass)
        assertEquals(AmericanTts::class.java, engineFor(SpeechRegions.SpeechRegion.UK, "us").javaClass)
        assertEquals(BritishTts::class.java, engineFor(SpeechRegions.SpeechRegion.UK, "").javaClass)
        assertEquals(KoreanTts::class.java, engineFor(SpeechRegions.SpeechRegion.KR, "us").javaClass)
    }

    @Test
    fun eachEngineNormalisesTextForItsUrl() {
        val youdao = "https://dict.youdao.com/dictvoice?audio="
        // German trims the text, drops commas and quotes, joins words with hyphens and appends
        // &le=de. US form-encodes the text (spaces as +, the comma as %2C), drops the trailing
        // non-breaking space and appends &type=2. UK appends &type=1, and French also drops the
        // apostrophe.
        assertEquals(youdao + "New-York-NY&le=de", engineFor(SpeechRegions.SpeechRegion.DE).getAudioUrl(" New York, \"NY\" "))
        assertEquals(youdao + "New+York%2C+NY&type=2", engineFor(SpeechRegions.SpeechRegion.US).getAudioUrl("New York, NY\u00a0"))
        assertEquals(youdao + "New+York&type=1", engineFor(SpeechRegions.SpeechRegion.UK).getAudioUrl("New York"))
        assertEquals(youdao + "leau-x-y&le=fr", engineFor(SpeechRegions.SpeechRegion.FR).getAudioUrl("l'eau, \"x\" y"))
        // Korean drops spaces, turns commas into "..", and the ".X." pattern too.
        assertEquals(youdao + "ab..c..ok&le=ko", engineFor(SpeechRegions.SpeechRegion.KR).getAudioUrl("a b, \"c\"dXe ok"))
        // Spanish uses its own host with lang=es, trims the text and percent-encodes it as UTF-8,
        // so í becomes %C3%AD.
        assertEquals("https://audio1.spanishdict.com/audio?lang=es&text=buenos+d%C3%ADas",
                engineFor(SpeechRegions.SpeechRegion.ES).getAudioUrl(" buenos días "))
    }

    private fun lastTts(): ShadowTextToSpeech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    @Test
    fun systemTtsSetsTheLocaleSpeaksAndReportsCompletion() {
        // Registering Locale.US makes that language available. The shadow does not call onInit
        // itself, so the test calls it. Speaking then uses the text and queue mode given, and the
        // callback runs exactly once.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        var completed = 0
        SpeechPlayer.getInstance().playWithCallback("hello", { completed++ }, TextToSpeech.QUEUE_FLUSH)
        lastTts().onInitListener.onInit(TextToSpeech.SUCCESS)

        assertEquals("hello", lastTts().lastSpokenText)
        assertEquals(TextToSpeech.QUEUE_FLUSH, lastTts().queueMode)
        assertEquals(Locale.US, lastTts().currentLanguage)
        assertEquals(1, completed)

        // A second call with a null callback and QUEUE_ADD still speaks the new text.
        SpeechPlayer.getInstance().playWithCallback("again", null, TextToSpeech.QUEUE_ADD)
        assertEquals("again", lastTts().lastSpokenText)
    }

    @Test
    fun flushShutsThePreviousEngineDownAndSpeaksInTheLanguageNowSet() {
        // After the accent changes to "uk", a flushing play shuts down the first TextToSpeech, and
        // the new one sets Locale.UK when it initialises.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK)
        SpeechPlayer.getInstance().play("one")
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        Prefs.set("speaker_accent", "uk")
        SpeechPlayer.getInstance().play("two")
        assertTrue(shadowOf(first).isShutdown)
        lastTts().onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(Locale.UK, lastTts().currentLanguage)
    }

    @Test
    fun unsupportedLanguageShowsTheToastAndSpeaksNothing() {
        // No language is registered, so US is unsupported. Nothing is spoken, and the
        // not-supported toast appears once the main looper runs.
        SpeechPlayer.getInstance().play("hello")
        lastTts().onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowLooper.idleMainLooper()

        assertNull(lastTts().lastSpokenText)
        val text = RuntimeEnvironment.getApplication().getString(R.string.noti_not_support_system_tts)
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun flushStopsTheSystemSpeechStillPlaying() {
        SpeechPlayer.getInstance().play("one")
        // The engine is read from the private "tts" field, and its TextToSpeech is replaced by one
        // that always reports it is speaking. The flushing play must then call stop on it.
        val engine = SpeechPlayer::class.java.getDeclaredField("tts").apply { isAccessible = true }.get(SpeechPlayer.getInstance()) as BaseTts
        val speaking = object : TextToSpeech(RuntimeEnvironment.getApplication(), null) {
            override fun isSpeaking() = true
        }
        engine.tts = speaking
        SpeechPlayer.getInstance().play("two")
        assertTrue(shadowOf(speaking).isStopped)
    }

    @Test
    fun webTtsPlaysTheEngineUrl() {
        Prefs.set("web_tts_enabled", true)
        val url = "https://dict.youdao.com/dictvoice?audio=hello&type=2"
        // Registering the URL with media info lets the shadow MediaPlayer prepare it, and the
        // create listener captures the player. Playback starts asynchronously, so the loop polls
        // for up to 5 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(100, 0))
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { mp, _ -> player = mp }

        SpeechPlayer.getInstance().play("hello")
        val deadline = System.currentTimeMillis() + 5000
        while ((player == null || !player!!.isPlaying) && System.currentTimeMillis() < deadline) Thread.sleep(10)

        assertEquals(DataSource.toDataSource(url), shadowOf(player).dataSource)
        assertTrue(player!!.isPlaying)
    }

    @Test
    fun webTtsNetworkFailureStillReportsCompletion() {
        Prefs.set("web_tts_enabled", true)
        val url = "https://dict.youdao.com/dictvoice?audio=hello&type=2"
        // The registered IOException makes setting the data source fail. The completion callback
        // must still run, and the latch waits for it for up to 5 seconds.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), IOException("offline"))
        val done = CountDownLatch(1)
        SpeechPlayer.getInstance().playWithCallback("hello", { done.countDown() }, TextToSpeech.QUEUE_FLUSH)
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }
}
