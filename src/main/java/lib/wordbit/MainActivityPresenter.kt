/*
 * Presenter for MainActivity2 that rebuilds the word database when the stored version differs and
 * shows the lock screen popup that fits the API level. initialize must run first, and the view
 * must be a MainActivity2 because showUseLockScreen casts to it.
 */
package lib.wordbit

import android.os.Build
import lib.page.core.Prefs
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.store.EventLogger

open class MainActivityPresenter {
    interface View {
        fun initView()
    }

    private var mView: View? = null
    fun initialize(view: View) {
        mView = view
    }

    fun updateWordDb() {
        // update word db
        val version = AppManager.dbVersion
        // A missing "db_init" reads as 0, so a first run with a nonzero version rebuilds. The
        // marker is written only after rebuild returns.
        if (version != Prefs.get("db_init", 0)) {
            DbInitializer.rebuild()
            Prefs.set("db_init", version)
        }
    }

    internal fun showUseLockScreen() {
        // API 28 and below show the popup only when the config flag allows it; API 29 and above
        // always show the other popup.
        if (Build.VERSION.SDK_INT <= 28) {
            if (AppManager.constants.shouldShowLockScreenPopup()) {
                (mView as MainActivity2).showUseLockScreenPopupUnderP()
            }
        } else {
            (mView as MainActivity2).showUseLockScreenPopupOverQ()
        }
    }

    internal fun setUseAppToLockScreen() {
        EventLogger.logLockScreenUse(true)
    }
}
