package lib.wordbit.monitoring

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import lib.page.core.Prefs
import lib.wordbit.R
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.store.SavedItemIds
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ReviewNotificationTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun nothingSaved() {
        DbInitializer.rebuild()
        Prefs.set("saved_item_ids", "[]")
    }

    private fun show(views: RemoteViews): View = views.apply(app, FrameLayout(app))

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun savedItemShowsItsContentAndMeaningAndOpensItsPopup() {
        val item = DbInitializer.getCategoryItem(11)!!
        SavedItemIds.toggle(item)

        val noti = NotificationUtil2.getContentReviewNoti()!!
        assertEquals(NotificationUtil2.CHANNEL_ID, noti.channelId)
        for (views in listOf(noti.contentView, noti.bigContentView)) {
            val view = show(views)
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_reivew).visibility)
            assertEquals(View.GONE, view.findViewById<View>(R.id.layout_nothing_reivew).visibility)
            assertEquals(item.item.content, view.findViewById<TextView>(R.id.text_main_content).text.toString())
            assertEquals("1. 사과\n2. 사과나무", view.findViewById<TextView>(R.id.text_mean).text.toString())
        }

        val view = show(noti.contentView)
        view.tap(R.id.container_noti_review)
        val popup = shadowOf(app).nextStartedActivity
        assertEquals(NotificationUtil2.INTENT_ACTION_CONTENT_POPUP_ACTIIVTY, popup.action)
        assertEquals(item.id, popup.getIntExtra("item_id", -1))

        view.tap(R.id.button_next)
        assertEquals(NotificationUtil2.INTENT_ACTION_REFRESH_CONTENT, shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun nothingSavedShowsTheNothingToReviewViewThatOpensTheMainScreen() {
        val view = show(NotificationUtil2.getContentReviewNoti()!!.contentView)

        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_reivew).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_nothing_reivew).visibility)
        view.tap(R.id.container_noti_review)
        assertEquals(NotificationUtil2.INTENT_ACTION_MAIN_ACTIIVTY, shadowOf(app).nextStartedActivity.action)
    }
}
