/*
 * onCreate creates MainModule and gets the presenter from it. It then asks the presenter to update
 * the word database, puts the study-mode fragment in place and posts the lock-screen question. The
 * search drawer fragment is created on first show and afterwards only shown or hidden. Banner
 * rotation follows the activity's resume and pause.
 */
package lib.wordbit

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import lib.page.core.ad.BannerController
import lib.wordbit.dialog.DialogManager
import lib.wordbit.search.SearchDrawerFragment

/**
 * Main screen: the fragment of the study mode, the search drawer over it and the banner below.
 */
open class MainActivity2 : FragmentActivity(), MainActivityPresenter.View {

    lateinit var mModule: MainModule
    lateinit var mPresenter: MainActivityPresenter
    private var mSearchFragment: SearchDrawerFragment? = null
    private val mBannerController = BannerController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes first because initView and showSearch place fragments into its
        // containers.
        setContentView(R.layout.activity_main)

        mModule = MainModule(this)
        // The module must exist before the presenter, which it provides using the module's own
        // context.
        mPresenter = mModule.provideMainActivityPresenter(mModule.provideContext())
        mPresenter.updateWordDb()
        initView()

        // The popup needs this activity as the current one, so it waits until the window is attached.
        window.decorView.post { mPresenter.showUseLockScreen() }
    }

    override fun initView() {
        // Any mode other than cover or quiz, including an unset one, falls back to the learning
        // fragment.
        val fragment = when (AppManager.getStudyMode()) {
            "cover" -> mModule.provideCoverLearningFragment()
            "quiz" -> mModule.provideQuizFragment()
            else -> mModule.provideLearningFragment()
        }
        // replace swaps out whatever fragment the container holds, so calling initView again
        // changes the mode without stacking fragments.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    override fun onResume() {
        super.onResume()
        // resume() clears the banners of the last visit; attach() starts the rotation again.
        mBannerController.resume()
        mBannerController.attach(this)
    }

    override fun onPause() {
        // The banners are paused before the activity's own pause runs.
        mBannerController.pause()
        super.onPause()
    }

    fun showSearch(isShow: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = mSearchFragment
        if (isShow) {
            // The first show adds the fragment. After that it stays attached and is only shown or
            // hidden, so it is not rebuilt each time.
            if (fragment == null) {
                mSearchFragment = mModule.provideSearchFragment()
                transaction.add(R.id.search_drawer_container, mSearchFragment!!)
            } else {
                transaction.show(fragment)
            }
        } else if (fragment != null) {
            transaction.hide(fragment)
        }
        // The transaction is committed even when nothing changed, such as a hide before the drawer
        // ever opened.
        transaction.commit()
    }

    fun showUseLockScreenPopupUnderP() {
        DialogManager.showDrawOverlayHint(R.string.use_lock_screen_popup, R.string.use_lock_screen_ok, false,
                object : DialogManager.DialogCallback {
                    // Accepting records the choice and starts the lock-screen service at once,
                    // without the overlay permission step.
                    override fun onOk() {
                        mPresenter.setUseAppToLockScreen()
                        AppManager.callLockScreenService()
                    }
                })
    }

    fun showUseLockScreenPopupOverQ() {
        DialogManager.showDrawOverlayGuide(R.string.use_lock_screen_popup_overlay, R.string.use_lock_screen_ok, false,
                object : DialogManager.DialogCallback {
                    // Accepting records the choice and goes through the overlay permission screen,
                    // which starts the service only once the permission is held.
                    override fun onOk() {
                        mPresenter.setUseAppToLockScreen()
                        AppManager.callDrawOverlayPermissionActivity(REQUEST_DRAW_OVERLAY)
                    }
                })
    }

    companion object {
        /**
         * Passed to AppManager.callDrawOverlayPermissionActivity as the request code of the
         * overlay step.
         */
        const val REQUEST_DRAW_OVERLAY = 1
    }
}
