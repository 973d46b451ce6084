/*
 * Builds a notification that shows one randomly chosen saved item for review, drawn with custom
 * RemoteViews. The object's init block creates a low-importance channel on Android O and later the
 * first time the object is accessed, so the channel exists before getContentReviewNoti builds on
 * it. getContentReviewNoti picks an item with getRandomItem and fills both the compact and the big
 * layout through makeContentViewInternal. That method attaches pending intents that open the main
 * activity or a content popup for the item, or broadcast a refresh.
 */
package lib.wordbit.monitoring

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import lib.page.core.BaseApplication2
import lib.wordbit.R
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.Item2
import lib.wordbit.data.store.SavedItemIds
import lib.wordbit.tags.MeaningFormatter
import lib.wordbit.tags.RandomUtil
import lib.wordbit.tags.TagsHandler

object NotificationUtil2 {

    val DEFAULT_ID = 1000
    val CHANNEL_ID = "FORGROUD_SERVICE";

    /**
     * The lookup by CHANNEL_ID means the channel is created only once per install. It shows no
     * badge and, being VISIBILITY_SECRET, is hidden on a secure lock screen.
     */
    init {
        val context = BaseApplication2.getAppContext();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                val notiChannel = NotificationChannel(CHANNEL_ID, context.getString(R.string.noti_channel_app_running),
                        NotificationManager.IMPORTANCE_LOW)
                        .apply {
                            setShowBadge(false)
                            lockscreenVisibility = Notification.VISIBILITY_SECRET
                        }

                notificationManager.createNotificationChannel(notiChannel)
            }
        }
    }

    /**
     * Intents built from these actions name no component, so they reach only components whose
     * intent filters match the action.
     */
    val INTENT_ACTION_MAIN_ACTIVITY         = "wordbit.intent.action.MAIN_ACTIVITY"             // 메인 화면
    val INTENT_ACTION_CONTENT_POPUP_ACTIVITY   = "wordbit.intent.action.CONTENT_POPUP"          // 컨텐츠 팝업 화면
    val INTENT_ACTION_REFRESH_CONTENT       = "wordbit.intent.action.REFRESH_CONTENT"            // 컨텐츠 변경

    /**
     * The result depends on the API level: below 18 it is an empty Notification, from 26 up it is
     * the built review notification, and for 18 to 25 (for example 23) it is null.
     */
    fun getContentReviewNoti(): Notification? {

        val context = BaseApplication2.getAppContext();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return Notification();

        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val item = getRandomItem()

            return NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setCustomContentView(makeContentView(context, item))
                    .setCustomBigContentView(makeBigContentView(context, item))
                    .build()
        }
        return null
    }

    private fun getMainActivityPendingIntent(context: Context) : PendingIntent {
        val intent = Intent(INTENT_ACTION_MAIN_ACTIVITY)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // All three pending intents use request code 1 with FLAG_UPDATE_CURRENT. Their different
        // actions keep them separate, and the popup intent's extras are replaced on each rebuild,
        // so it carries the latest item_id.
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getRefreshContentPendingIntent(context: Context) : PendingIntent {
        val intent = Intent(INTENT_ACTION_REFRESH_CONTENT)
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun makeContentView(context: Context, item: CategoryItem2?): RemoteViews {
        // The compact and big views share the same fill logic and differ only in the layout used.
        return makeContentViewInternal(context, item, RemoteViews(context.packageName, R.layout.noti_review))
    }

    private fun makeBigContentView(context: Context, item: CategoryItem2?): RemoteViews {
        return makeContentViewInternal(context, item, RemoteViews(context.packageName, R.layout.noti_review_big))
    }

    private fun makeContentViewInternal(context: Context,
                                        item:CategoryItem2?,
                                        notiView:RemoteViews): RemoteViews {

        // With no item, the "nothing to review" layout is shown and a tap opens the main activity.
        if(item == null) {
            notiView.setViewVisibility(R.id.layout_reivew, View.GONE)
            notiView.setViewVisibility(R.id.layout_nothing_reivew, View.VISIBLE)
            notiView.setOnClickPendingIntent(R.id.container_noti_review, getMainActivityPendingIntent(context))

        } else {
            notiView.setViewVisibility(R.id.layout_reivew, View.VISIBLE)
            notiView.setViewVisibility(R.id.layout_nothing_reivew, View.GONE)

            // If the item or its content is null, the texts are left as the layout defines them,
            // but both click targets below are still wired.
            item.getItem()?.getContent()?.let {
                notiView.setTextViewText(R.id.text_main_content, TagsHandler.applyTags(it, true))

                // WORD items have their meaning passed through MeaningFormatter; every other type
                // shows the raw meaning.
                if (item.getItem().getType() == Item2.Type.WORD) {
                    notiView.setTextViewText(R.id.text_mean, MeaningFormatter.formatMeaning(item.getItem()?.getMean()))
                } else {
                    notiView.setTextViewText(R.id.text_mean, item.getItem()?.getMean())
                }
            }

            // The next button sends a broadcast instead of opening an activity.
            notiView.setOnClickPendingIntent(R.id.button_next, getRefreshContentPendingIntent(context))
            notiView.setOnClickPendingIntent(R.id.container_noti_review, getContentPopupPendingIntent(context, item))
        }
        return notiView;
    }

    @Synchronized private fun getRandomItem():CategoryItem2? {
        var item : CategoryItem2? = null
        val savedItemList = SavedItemIds.getIds(4);

        if(savedItemList.size > 0) {
            val index = RandomUtil.nextInt(savedItemList.size);
            val dbId = savedItemList.get(index)

            item = DbInitializer.getCategoryItem(dbId);
        }
        return item;
    }

    private fun getContentPopupPendingIntent(context:Context, item:CategoryItem2) : PendingIntent {
        val bundle: Bundle = Bundle()
        // The item's id travels as the "item_id" extra on the popup intent.
        bundle.putInt("item_id", item.getId());

        val intent: Intent = Intent(INTENT_ACTION_CONTENT_POPUP_ACTIVITY);
        intent.putExtras(bundle);
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
