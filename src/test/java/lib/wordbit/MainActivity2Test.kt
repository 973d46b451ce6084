/*
 * Launches MainActivity2_ through launchMain and checks the main screen end to end. It covers the
 * launcher entry and the current word, the word DB rebuild keyed on db_init, the fragment for each
 * study mode, and the search drawer. It also covers a cold-start banner from a ClassListServer
 * rotation, and the lock-screen popup that leads to overlay permission and the review service.
 * launchMain writes the prefs the activity reads on start, sets the activity up, then drains the
 * main looper so posted start-up work has run. shownTexts collects the visible texts, and several
 * tests search them for a word or a banner's label.
 */
package lib.wordbit

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.tnkfactory.ad.BannerAdView
import lib.page.core.BaseApplication2
import lib.page.core.Prefs
import lib.page.core.ad.banner.TnkBannerAd
import lib.page.core.ad.idleMain
import lib.page.core.ad.startServerRotation
import lib.page.core.url.ClassListServer
import lib.wordbit._deprecate.prefs.PreferenceHelper
import lib.wordbit.data.AppConstants
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.store.EventLogger
import lib.wordbit.data.store.SavedItemIds
import lib.wordbit.learning.LearningFragment_
import lib.wordbit.learning.cover.CoverLearningFragment_
import lib.wordbit.monitoring.LockScreenService
import lib.wordbit.quiz.QuizFragment_
import lib.wordbit.search.SearchDrawerFragment_
import lib.wordbit.setting.SettingActivity2_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers

/** Launches the main screen in the given study mode with the word DB due for a rebuild. */
fun launchMain(mode: String, intent: Intent? = null): ActivityController<MainActivity2_> {
    Prefs.set("db_init", 0)
    Prefs.set("study_mode", mode)
    val controller = Robolectric.buildActivity(MainActivity2_::class.java, intent).setup()
    // Draining the looper lets posted start-up work, such as the DB rebuild and the popup, finish
    // before the caller inspects the activity.
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

/** Texts of the TextViews (Buttons too) shown under root. */
fun shownTexts(root: View): List<String> = when {
    // isShown also checks the ancestors, so a hidden view and its whole subtree add no text.
    !root.isShown -> emptyList()
    root is TextView -> listOf(root.text.toString())
    // The walk is depth-first in child order, so the list follows the view tree.
    root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
    else -> emptyList()
}

@RunWith(RobolectricTestRunner::class)
class MainActivity2Test {

    @Test
    fun launcherStartsMainScreenWithCurrentWord() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertSame(app, BaseApplication2.getAppContext())
        assertTrue(AppManager.constants is AppConstants)

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Exactly one activity must answer the launcher intent, and it must be MainActivity2_.
        assertEquals(MainActivity2_::class.java.name,
                app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name)

        val controller = launchMain("study", launcher)
        val activity = controller.get()
        // Resuming makes the activity AppManager's current one, and pausing at the end clears it.
        assertSame(activity, AppManager.getCurrentActivity())
        val word = DbInitializer.getCurrentItem()!!.getItem().getWord()
        assertTrue(shownTexts(activity.window.decorView).contains(word))
        // The banner controller loads the rotation's current network (admob) into @id/ad_layout.
        assertTrue(activity.findViewById<ViewGroup>(R.id.ad_layout).getChildAt(0) is com.google.android.gms.ads.AdView)

        controller.pause()
        assertNull(AppManager.getCurrentActivity())
    }

    @Test
    fun wordDbIsRebuiltOnlyWhenVersionDiffers() {
        val activity = launchMain("study").get()
        assertEquals(AppManager.dbVersion, Prefs.get("db_init", 0))

        // The rows are emptied while db_init already equals dbVersion, so updateWordDb leaves the
        // table empty.
        activity.openOrCreateDatabase("words.db", 0, null).use { it.execSQL("DELETE FROM category_items") }
        activity.mPresenter.updateWordDb()
        assertNull(DbInitializer.getCategoryItem(11))

        // A different stored version makes updateWordDb rebuild the table, which brings item 11
        // back.
        Prefs.set("db_init", AppManager.dbVersion + 1)
        activity.mPresenter.updateWordDb()
        assertNotNull(DbInitializer.getCategoryItem(11))
    }

    @Test
    fun studyModePicksFragmentThroughMainModule() {
        val expected = mapOf("study" to LearningFragment_::class.java,
                "cover" to CoverLearningFragment_::class.java, "quiz" to QuizFragment_::class.java)
        for ((mode, type) in expected) {
            val activity = launchMain(mode).get()
            // fragment_container must hold the mode's fragment class, and the presenter must be
            // the MainActivityPresenter_ subclass.
            assertEquals(type, activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass)
            assertTrue(activity.mPresenter is MainActivityPresenter_)
        }

        Prefs.set("study_mode", "random")
        // In random mode, 40 calls to getStudyMode must between them return all three modes and
        // nothing else.
        assertEquals(setOf("study", "cover", "quiz"), (1..40).map { AppManager.getStudyMode() }.toSet())
    }

    @Test
    fun showSearchTogglesDrawerOnMainScreenOnly() {
        val controller = launchMain("study")
        val fragments = controller.get().supportFragmentManager
        AppManager.showSearch(true)
        shadowOf(Looper.getMainLooper()).idle()
        val search = fragments.findFragmentById(R.id.search_drawer_container)!!
        assertTrue(search is SearchDrawerFragment_ && search.isVisible)

        AppManager.showSearch(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(search.isHidden)

        // With the main screen paused and the settings screen current, showSearch(true) must leave
        // the drawer hidden.
        controller.pause()
        Robolectric.buildActivity(SettingActivity2_::class.java).setup()
        AppManager.showSearch(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(search.isHidden)
    }

    @Test
    fun classListNamingAnyNetworkShowsItsBannerAfterColdStart() {
        // A cold start: no tnk banner is set up in this process yet.
        ReflectionHelpers.setStaticField(TnkBannerAd::class.java, "ourInstance", null)
        val controller = launchMain("study")
        val server = ClassListServer()
        try {
            // The rotation names tnk with key T1 only after launch, so the pause and resume is
            // what makes the banner controller load it.
            startServerRotation(server, "tnk,admob", """{"tnk":"T1"}""")
            controller.pause().resume()
            idleMain()
        } finally {
            server.stop()
        }
        val layout = controller.get().findViewById<ViewGroup>(R.id.ad_layout)
        // Exactly one tnk BannerAdView must be in ad_layout, showing the label "tnk" and laid out
        // with a nonzero height.
        val tnk = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<BannerAdView>().single()
        assertEquals(listOf("tnk"), shownTexts(tnk))
        assertTrue(tnk.height > 0)
    }

    @Test
    fun lockScreenPopupOverQLeadsToOverlayPermission() {
        // logLockScreenUse(false) sets the state in which this launch shows the lock-screen popup.
        EventLogger.logLockScreenUse(false)
        val activity = launchMain("study").get()
        val dialog = ShadowDialog.getLatestDialog()
        // On the default SDK level the popup shows the draw-overlay help image, which the P test
        // below expects to be gone.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.img_help_draw_overlay).visibility)

        dialog.findViewById<View>(R.id.button_ok).performClick()
        assertTrue(PreferenceHelper.isUseLock())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DrawOverlayPermissionActivity::class.java.name, next.component!!.className)
        // The permission screen gets MainActivity2's request code as its request_code extra.
        assertEquals(MainActivity2.REQUEST_DRAW_OVERLAY, next.getIntExtra("request_code", -1))

        // The settings screen returns: refused starts nothing; granted starts the review service.
        Prefs.set("saved_item_ids", "[]")
        // Starting from an empty saved list, toggling item 12 saves only that item, so the review
        // service has that word to show.
        SavedItemIds.toggle(DbInitializer.getCategoryItem(12))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for (granted in listOf(false, true)) {
            ShadowSettings.setCanDrawOverlays(false)
            // Each round restarts the permission screen from the same intent with overlays
            // refused, so it asks again.
            val permission = shadowOf(Robolectric.buildActivity(DrawOverlayPermissionActivity::class.java, next).setup().get())
            val ask = permission.nextStartedActivityForResult
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.action)
            ShadowSettings.setCanDrawOverlays(granted)
            // The result code is always CANCELED here, and only whether overlays are now allowed
            // decides if the service starts.
            permission.receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
            assertEquals(granted, app.peekNextStartedService() != null)
        }
        val service = Robolectric.buildService(LockScreenService::class.java, app.nextStartedService).create().startCommand(0, 1).get()
        // The foreground notification's content view is inflated to read the word the review
        // shows.
        val review = shadowOf(service).lastForegroundNotification.contentView.apply(activity, FrameLayout(activity))
        assertEquals("borrow", review.findViewById<TextView>(R.id.text_main_content).text.toString())
    }

    @Test
    fun lockScreenPopupUnderPStartsServiceWhenConstantsSaySo() {
        val activity = launchMain("study").get()
        ShadowDialog.getLatestDialog().dismiss()
        ShadowDialog.reset()
        // SDK_INT is a static field, so it is forced to 28 for the P path and restored in finally
        // before later tests run.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            // Constants that refuse the popup make showUseLockScreen show no dialog.
            AppManager.initialize(object : AppConstants() {
                override fun shouldShowLockScreenPopup() = false
            })
            activity.mPresenter.showUseLockScreen()
            assertNull(ShadowDialog.getLatestDialog())

            // With default constants and lock-screen use logged as false, the popup appears
            // without the help image, and OK starts LockScreenService directly.
            AppManager.initialize(AppConstants())
            EventLogger.logLockScreenUse(false)
            activity.mPresenter.showUseLockScreen()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.img_help_draw_overlay).visibility)
            dialog.findViewById<View>(R.id.button_ok).performClick()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertTrue(PreferenceHelper.isUseLock())
        assertEquals(LockScreenService::class.java.name,
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
    }
}
