/*
 * Checks DialogManager's alert, confirm, overlay guide and overlay hint dialogs, and the
 * TtsSettingDialog notice, on a plain activity registered as the current activity in the light
 * theme. Each test shows a dialog, reads its views, clicks or presses back, and checks whether the
 * shared callback ran and whether the dialog closed. view() and click() idle the main looper
 * before reading and after clicking, so posted setup and dismissals have finished.
 */
package lib.wordbit.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import lib.page.core.BaseAppManager
import lib.page.core.Prefs
import lib.wordbit.R
import lib.wordbit.ThemeColors
import lib.wordbit.tts.TtsSettingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private lateinit var activity: Activity
    /**
     * JUnit creates a new test instance per test, so this count starts at 0 in every test.
     */
    private var oks = 0
    /**
     * Every DialogManager dialog here gets this callback. Each OK that reaches it adds one to oks.
     */
    private val callback = DialogManager.DialogCallback { oks++ }

    @Before
    fun currentActivity() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaseAppManager.setCurrentActivity(activity)
        Prefs.set(ThemeColors.KEY_DARK_THEME, false)
    }

    private fun <T : View> Dialog.view(id: Int): T {
        // Idling first lets work the dialog posted while showing run before its views are looked
        // up.
        ShadowLooper.idleMainLooper()
        return findViewById(id)
    }

    private fun Dialog.click(id: Int) {
        view<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun text(id: Int) = activity.getString(id)

    @Test
    fun alertShowsItsTextsAndOkCallsBackThenCloses() {
        val dialog = DialogManager.showAlert(R.string.backup_remind_message, callback)

        assertEquals(text(R.string.backup_remind_message), dialog.view<TextView>(R.id.text_des).text.toString())
        assertEquals(text(R.string.ok), dialog.view<TextView>(R.id.button_ok).text.toString())
        dialog.click(R.id.button_ok)
        assertEquals(1, oks)
        assertFalse(dialog.isShowing)
    }

    /**
     * The fifth argument labels the cancel button, as the next test checks.
     */
    private fun confirm() = DialogManager.showConfirm(R.drawable.ic_launcher, R.string.report_error_title,
            R.string.backup_remind_message, R.string.ok, R.string.report_error_send, callback)

    @Test
    fun confirmOkCallsBackAndCancelOnlyCloses() {
        val cancelled = confirm()
        assertEquals(text(R.string.report_error_title), cancelled.view<TextView>(R.id.text_title).text.toString())
        assertEquals(text(R.string.report_error_send), cancelled.view<TextView>(R.id.button_cancel).text.toString())
        // Cancel closes the dialog without calling back, so oks stays 0. Only the second dialog's
        // OK raises it to 1.
        cancelled.click(R.id.button_cancel)
        assertEquals(0, oks)
        assertFalse(cancelled.isShowing)

        val accepted = confirm()
        accepted.click(R.id.button_ok)
        assertEquals(1, oks)
        assertFalse(accepted.isShowing)
    }

    @Test
    fun guideShowsTheImageAndIgnoresBackWhileBackDisabled() {
        // The third argument true makes the dialog ignore back. The dialog stays up until OK is
        // clicked.
        val dialog = DialogManager.showDrawOverlayGuide(R.string.tts_notice_message, R.string.ok, true, callback)

        assertEquals(View.VISIBLE, dialog.view<View>(R.id.img_help_draw_overlay).visibility)
        assertEquals(text(R.string.tts_notice_message), dialog.view<TextView>(R.id.text_des).text.toString())
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.click(R.id.button_ok)
        assertEquals(1, oks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun hintHidesTheImageAndBackClosesIt() {
        // With false, back closes the dialog and does not count as OK. The hint also removes the
        // overlay image.
        val dialog = DialogManager.showDrawOverlayHint(R.string.tts_notice_message, R.string.ok, false, callback)

        assertEquals(View.GONE, dialog.view<View>(R.id.img_help_draw_overlay).visibility)
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        assertEquals(0, oks)
    }

    @Test
    fun darkThemeChangesTheDialogColours() {
        val light = (confirm().view<View>(R.id.bg).background as ColorDrawable).color
        Prefs.set(ThemeColors.KEY_DARK_THEME, true)
        // A new confirm dialog is built after the pref changes. Its background must equal
        // ThemeColors' dark background colour.
        val dark = (confirm().view<View>(R.id.bg).background as ColorDrawable).color

        assertEquals(ThemeColors.getBackgroundColor(), dark)
        assertNotEquals(light, dark)
    }

    @Test
    fun ttsNoticeStoresDoNotShowAgainOnEitherButton() {
        Prefs.set("hide_tts_notice", false)
        var confirmed = 0
        val ok = TtsSettingDialog { confirmed++ }
        ok.show()
        // OK calls the dialog's own listener. It leaves "hide_tts_notice" false because the check
        // box was not ticked.
        ok.click(R.id.tts_ok)
        assertEquals(1, confirmed)
        assertFalse(Prefs.get("hide_tts_notice", false))

        val cancel = TtsSettingDialog { confirmed++ }
        cancel.show()
        // Ticking the box and then cancelling closes the dialog without calling the listener. It
        // still stores "hide_tts_notice" as true, so the choice is saved from either button.
        cancel.click(R.id.textview_check_do_not_show_again)
        assertTrue(cancel.view<CheckedTextView>(R.id.textview_check_do_not_show_again).isChecked)
        cancel.click(R.id.tts_cancel)
        assertEquals(1, confirmed)
        assertFalse(cancel.isShowing)
        assertTrue(Prefs.get("hide_tts_notice", false))
    }
}
