/*
 * Robolectric tests that start LockScreenService, take the foreground notification it posts under
 * NotificationUtil2.DEFAULT_ID, and inflate that notification's RemoteViews so its views can be
 * read and clicked. One test saves a single item and checks the word, its meanings, the popup
 * intent and that the next button posts the notification again. The other leaves nothing saved and
 * checks the empty layout and the main-screen intent. Both set the "saved_item_ids" preference
 * before the service starts, because the notification's content is built from it at start.
 */
package lib.wordbit.monitoring

import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import lib.page.core.Prefs
import lib.wordbit.R
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.store.SavedItemIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockScreenServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds and creates the service, then delivers one start command (flags 0, startId 1). It
     * asserts that the service went to the foreground under the default id. Applying the
     * contentView against a fresh FrameLayout gives a real View tree, so performClick on it fires
     * the pending intents the notification carries.
     */
    private fun startService(): View {
        val service = Robolectric.buildService(LockScreenService::class.java).create().startCommand(0, 1).get()
        assertEquals(NotificationUtil2.DEFAULT_ID, shadowOf(service).lastForegroundNotificationId)
        return shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
    }

    @Test
    fun foregroundNotificationShowsSavedItemAndPostsAgainOnNext() {
        // Rebuilding the database makes item 12 available, and emptying the saved list first means
        // toggle adds the item rather than removing it, so item 12 is the only thing to review.
        DbInitializer.rebuild()
        Prefs.set("saved_item_ids", "[]")
        SavedItemIds.toggle(DbInitializer.getCategoryItem(12))
        val view = startService()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_reivew).visibility)
        assertEquals("borrow", view.findViewById<TextView>(R.id.text_main_content).text.toString())
        // The meaning is shown with its senses numbered, one per line.
        assertEquals("1. 빌리다\n2. 차용하다", view.findViewById<TextView>(R.id.text_mean).text.toString())

        // A click anywhere on the review container opens the content popup for the shown item,
        // passing its id under "item_id".
        view.findViewById<View>(R.id.container_noti_review).performClick()
        val popup = shadowOf(app).nextStartedActivity
        assertEquals(NotificationUtil2.INTENT_ACTION_CONTENT_POPUP_ACTIVITY, popup.action)
        assertEquals(12, popup.getIntExtra("item_id", 0))

        val manager = app.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        // Cancelling everything first proves that the notification found afterwards was posted by
        // the next button and is not the one left from startup.
        manager.cancelAll()
        assertNull(notifications.getNotification(NotificationUtil2.DEFAULT_ID))
        view.findViewById<View>(R.id.button_next).performClick()
        // Idling the main looper lets work queued by the click run before the notification is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(notifications.getNotification(NotificationUtil2.DEFAULT_ID))
    }

    @Test
    fun nothingToReviewOpensMainScreen() {
        // With an empty saved list the service shows the empty layout, and the same container
        // leads to the main activity instead of the popup.
        Prefs.set("saved_item_ids", "[]")
        val view = startService()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_nothing_reivew).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_reivew).visibility)
        view.findViewById<View>(R.id.container_noti_review).performClick()
        assertEquals(NotificationUtil2.INTENT_ACTION_MAIN_ACTIVITY, shadowOf(app).nextStartedActivity.action)
    }
}
