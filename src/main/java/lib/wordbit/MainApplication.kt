/*
 * super.onCreate sets the static app context first. The ad rotation is started with the string
 * resource class_list_key only after AppManager holds the constants.
 */
package lib.wordbit

import lib.page.core.BaseApplication2
import lib.page.core.ad.AdRotation
import lib.wordbit.data.AppConstants

/**
 * The application named in the manifest: the app context and the current activity come from
 * BaseApplication2, then AppManager gets the app's constants and the ad rotation starts.
 */
class MainApplication : BaseApplication2() {

    override fun onCreate() {
        super.onCreate()
        AppManager.initialize(AppConstants())
        AdRotation.getInstance().start(getString(R.string.class_list_key))
    }
}
