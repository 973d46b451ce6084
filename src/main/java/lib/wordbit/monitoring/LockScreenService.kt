/*
 * Keeps a foreground service alive with the review notification. Whenever the refresh broadcast
 * arrives, it reposts that notification under the same id, so the shown item changes in place.
 */
package lib.wordbit.monitoring

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder

/**
 * Runs in the foreground with the review notification; the notification's next button
 * (REFRESH_CONTENT) posts it again with another saved item.
 */
class LockScreenService : Service() {

    private val mRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This uses the foreground notification's id, so notify replaces it; a null
            // notification leaves the current one shown.
            NotificationUtil2.getContentReviewNoti()?.let { manager.notify(NotificationUtil2.DEFAULT_ID, it) }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(NotificationUtil2.INTENT_ACTION_REFRESH_CONTENT)
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mRefreshReceiver, filter)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Below API 26 there is no notification and the service was started as a plain one.
        NotificationUtil2.getContentReviewNoti()?.let { startForeground(NotificationUtil2.DEFAULT_ID, it) }
        // Sticky: if the system kills the service, it recreates it and calls onStartCommand again.
        return START_STICKY
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mRefreshReceiver)
        super.onDestroy()
    }
}
