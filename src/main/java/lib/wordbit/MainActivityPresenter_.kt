/*
 * getInstance_ ignores its context and returns a fresh instance on every call, so callers share no
 * presenter state.
 */
package lib.wordbit

import android.content.Context

/**
 * The instantiable presenter MainModule asks for; every call gives a new instance.
 */
class MainActivityPresenter_ : MainActivityPresenter() {

    companion object {
        @JvmStatic
        fun getInstance_(context: Context): MainActivityPresenter_ {
            return MainActivityPresenter_()
        }
    }
}
