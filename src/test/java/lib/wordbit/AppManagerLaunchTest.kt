/*
 * Checks that AppManager's call* launchers start their screens from the current Activity with the
 * expected component or action, flags and extras, and that they do nothing when no Activity is
 * current. Each test that launches first resumes an Activity with host(), then reads what was
 * started through its Robolectric shadow. Further tests cover the TTS install link, the tutorial
 * storing itself in mBaseActivity, the content popup showing a word item, the overlay permission
 * screen, and the log line from learnlevel_error_so_change_to_normal_category.
 */
package lib.wordbit

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import lib.wordbit.data.DbInitializer
import lib.wordbit.editedlist.ContentPopupActivity_
import lib.wordbit.editedlist.EditedListActivity_
import lib.wordbit.monitoring.LockScreenService
import lib.wordbit.pinlock.PinActivity_
import lib.wordbit.setting.SettingActivity2_
import lib.wordbit.setting.general.scale.phrase.PhraseSizeActivity_
import lib.wordbit.setting.general.scale.vocab.VocabSizeActivity_
import lib.wordbit.tutorial.TutorialActivity2_
import lib.wordbit.tutorial.mBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class AppManagerLaunchTest {
    /**
     * A getter, so the application is fetched anew on each use in each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val newTask = Intent.FLAG_ACTIVITY_NEW_TASK
    private val clearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP

    /**
     * Resumes a SettingActivity2_ so that AppManager has a current Activity to launch from.
     */
    private fun host(): Activity = Robolectric.buildActivity(SettingActivity2_::class.java).setup().get()

    @Test
    fun launchersOpenTheirScreensFromCurrentActivity() {
        val host = shadowOf(host())
        val extras = Bundle().apply { putInt("item_id", 3) }
        // Each case holds a launcher, the expected class name or action, and the exact flags,
        // where 0 means no flags.
        val cases = listOf<Triple<() -> Unit, String, Int>>(
                Triple({ AppManager.callMainActivity() }, MainActivity2_::class.java.name, clearTop or newTask),
                Triple({ AppManager.callMainActivity(app) }, MainActivity2_::class.java.name, clearTop or newTask),
                Triple({ AppManager.callSettingActivity() }, SettingActivity2_::class.java.name, clearTop),
                Triple({ AppManager.callSettingVocabFontSizeActivity() }, VocabSizeActivity_::class.java.name, 0),
                Triple({ AppManager.callSettingPhrasesFontSizeActivity() }, PhraseSizeActivity_::class.java.name, 0),
                Triple({ AppManager.callPinActivity() }, PinActivity_::class.java.name, 0),
                Triple({ AppManager.callEditedListActivity(extras) }, EditedListActivity_::class.java.name, 0),
                Triple({ AppManager.callTutorialActivity() }, TutorialActivity2_::class.java.name, clearTop or newTask),
                Triple({ AppManager.callDrawOverlayPermissionActivity(5) }, DrawOverlayPermissionActivity::class.java.name, newTask),
                Triple({ AppManager.callSystemSettingTextToSpeech() }, "com.android.settings.TTS_SETTINGS", newTask),
                Triple({ AppManager.callPrivacySetting() }, "android.settings.PRIVACY_SETTINGS", newTask))
        for ((call, target, flags) in cases) {
            call()
            val intent = host.nextStartedActivity
            // App screens are matched by component class name, and system settings screens, whose
            // intents carry no component, by action.
            assertEquals(target, intent.component?.className ?: intent.action)
            assertEquals(flags, intent.flags)
        }
        // The case list compares only targets and flags, so the extras are checked in a second
        // pass.
        AppManager.callEditedListActivity(extras)
        assertEquals(3, host.nextStartedActivity.getIntExtra("item_id", 0))
        AppManager.callDrawOverlayPermissionActivity(5)
        assertEquals(5, host.nextStartedActivity.getIntExtra("request_code", 0))

        AppManager.callContentPopupActivity(extras)
        // Unlike the plain starts above, the content popup is started for a result, with request
        // code 30.
        val forResult = host.nextStartedActivityForResult
        assertEquals(30, forResult.requestCode)
        assertEquals(3, forResult.intent.getIntExtra("item_id", 0))

        AppManager.callLockScreenService()
        // The service is started on the application rather than the host Activity, so the
        // application's shadow is read.
        assertEquals(LockScreenService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun launchersDoNothingWithoutCurrentActivity() {
        // Pausing the only Activity leaves AppManager with no current one, so the calls that
        // follow start nothing.
        Robolectric.buildActivity(SettingActivity2_::class.java).setup().pause()
        AppManager.callSettingActivity()
        AppManager.callContentPopupActivity(Bundle())
        AppManager.callPrivacySetting()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun ttsInstallOpensStoreOrWebPage() {
        val host = shadowOf(host())
        AppManager.callSystemTTSInstall()
        // Without activity checks the first choice, the market link, is started even though
        // nothing resolves it.
        assertEquals("market://details?id=com.google.android.tts", host.nextStartedActivity.dataString)

        val web = "https://play.google.com/store/apps/details?id=com.google.android.tts"
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // With checks on, only the web intent has a registered handler, so the launcher falls back
        // to the Play web page.
        shadowOf(app).checkActivities(true)
        AppManager.callSystemTTSInstall()
        assertEquals(web, host.nextStartedActivity.dataString)
    }

    @Test
    fun tutorialKeepsItself() {
        val tutorial = Robolectric.buildActivity(TutorialActivity2_::class.java).setup().get()
        assertSame(tutorial, mBaseActivity)
    }

    @Test
    fun contentPopupShowsItemAndReturnsOk() {
        // The popup reads item 12 from the word database, so the database is rebuilt first.
        DbInitializer.rebuild()
        val item = DbInitializer.getCategoryItem(12)!!.getItem()
        val popup = Robolectric.buildActivity(ContentPopupActivity_::class.java,
                Intent(app, ContentPopupActivity_::class.java).putExtra("item_id", 12)).setup().get()
        val texts = shownTexts(popup.window.decorView)
        assertTrue(texts.contains(item.getContent()))
        assertTrue(texts.contains("1. 빌리다\n2. 차용하다"))
        assertEquals(Activity.RESULT_OK, shadowOf(popup).resultCode)
    }

    @Test
    fun drawOverlayPermissionAsksUnderRequestCodeAndFinishes() {
        // With overlays refused, the activity opens the system overlay settings for this package
        // under the request code it was given.
        ShadowSettings.setCanDrawOverlays(false)
        val controller = Robolectric.buildActivity(DrawOverlayPermissionActivity::class.java,
                Intent(app, DrawOverlayPermissionActivity::class.java).putExtra("request_code", 7)).setup()
        val ask = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.action)
        assertEquals("package:lib.wordbit", ask.intent.dataString)
        assertEquals(7, ask.requestCode)
        // Once the settings screen returns, the activity finishes.
        shadowOf(controller.get()).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertTrue(controller.get().isFinishing)

        ShadowSettings.setCanDrawOverlays(true)
        // When overlays are already allowed, the activity finishes at once without asking.
        assertTrue(Robolectric.buildActivity(DrawOverlayPermissionActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun learnLevelErrorIsLogged() {
        ShadowLog.clear()
        AppManager.learnlevel_error_so_change_to_normal_category()
        assertTrue(ShadowLog.getLogs().any { it.type == Log.VERBOSE && it.msg == " 0 0" })
    }
}
