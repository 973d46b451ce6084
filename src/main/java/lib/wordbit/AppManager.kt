/*
 * Acts as a process-wide singleton that opens the app's own screens, a background service and
 * system settings pages. Most launchers start from the activity that the inherited
 * getCurrentActivity reports, and silently do nothing when it returns null.
 * callMainActivity(context), callTutorialActivity and callLockScreenService use a given or
 * application context instead, so they also work with no foreground activity. initialize must run
 * before constants is read, and it also primes the cached study mode.
 */
package lib.wordbit

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import lib.page.core.BaseAppManager
import lib.page.core.BaseApplication2
import lib.page.core.util.Logger
import lib.wordbit.data.AbstractConstants
import lib.wordbit.data.store.AppSettings
import lib.wordbit.data.store.EventLogger
import lib.wordbit.editedlist.ContentPopupActivity_
import lib.wordbit.editedlist.EditedListActivity_
import lib.wordbit.monitoring.LockScreenService
import lib.wordbit.pinlock.PinActivity_
import lib.wordbit.setting.SettingActivity2_
import lib.wordbit.setting.general.scale.phrase.PhraseSizeActivity_
import lib.wordbit.setting.general.scale.vocab.VocabSizeActivity_
import lib.wordbit.tutorial.TutorialActivity2_
import lib.wordbit.tags.RandomUtil

object AppManager : BaseAppManager() {

    /**
     * Exposes the object itself as a static field, so Java code can write AppManager.instance
     * instead of AppManager.INSTANCE.
     */
    @JvmField val instance: AppManager = this

    // Version of the shipped word data (assets/words.json); raise it when that file changes.
    val dbVersion: Int = 1

    private var mStudyMode: String? = null

    /**
     * Set only by initialize; reading constants earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mConstants: AbstractConstants

    fun initialize(constant: AbstractConstants) {
        this@AppManager.mConstants = constant

        // Fills mStudyMode from the stored setting so later readers get a concrete value.
        getStudyMode()
    }

    val constants: AbstractConstants get() = this@AppManager.mConstants

    fun showSearch(isShow: Boolean) {
        val ctx = getCurrentActivity()

        if (ctx is MainActivity2_) {
            ctx.showSearch(isShow)
        }
    }

    /**
     * Returns the cached mode, refreshing it whenever the stored setting differs from the cache.
     */
    fun getStudyMode(): String? {
        val mode = AppSettings.getStudyMode()
        // For example, with the setting "random", the cache becomes one of "study", "cover" or
        // "quiz". That value never equals "random", so every later call picks again. A fixed
        // setting such as "quiz" is stored once and then returned unchanged.
        if (mStudyMode == null || mStudyMode!! != mode) {
            when {
                // "random" picks one of the concrete modes
                "random".contentEquals(mode) -> mStudyMode = arrayOf("study", "cover", "quiz")[RandomUtil.nextInt(3)]
                else -> mStudyMode = mode
            }
        }
        return mStudyMode
    }

    fun callLockScreenService() {
        Logger.log("callLockScreenService()")

        val context = BaseApplication2.getAppContext()
        val lockScreenServiceIntent = Intent(context, LockScreenService::class.java)

        // From Android O on, a service started from the background must be started as a foreground
        // service, and that service must then call startForeground within the platform's time
        // limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(lockScreenServiceIntent)
        } else {
            context.startService(lockScreenServiceIntent)
        }
    }

    fun callMainActivity() {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent(ctx, MainActivity2_::class.java)
            // CLEAR_TOP brings an existing main screen in the task forward and finishes the
            // activities above it instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    fun callMainActivity(context: Context) {
        // NEW_TASK is required because the caller may pass a non-activity context such as a
        // service or receiver.
        val intent = Intent(context.applicationContext, MainActivity2_::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun callSettingActivity() {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent(ctx, SettingActivity2_::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ctx.startActivity(intent)
        }
    }

    fun callSettingVocabFontSizeActivity() {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent(ctx, VocabSizeActivity_::class.java)
            ctx.startActivity(intent)
        }
    }

    fun callSettingPhrasesFontSizeActivity() {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent(ctx, PhraseSizeActivity_::class.java)
            ctx.startActivity(intent)
        }
    }

    fun callPinActivity() {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent(ctx, PinActivity_::class.java)
            ctx.startActivity(intent)
        }
    }

    fun callTutorialActivity() {
        // The application context is not an activity, so NEW_TASK is needed for startActivity to
        // succeed.
        val context = BaseApplication2.getAppContext()
        val intent = Intent(context, TutorialActivity2_::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun callContentPopupActivity(extra: Bundle) {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent(ctx, ContentPopupActivity_::class.java)
            intent.putExtras(extra)
            // The result comes back to the launching activity's onActivityResult with request code
            // 30, so that handler must match on the same number.
            ctx.startActivityForResult(intent, 30)
        }
    }

    fun callEditedListActivity(extra: Bundle) {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent(ctx, EditedListActivity_::class.java)
            intent.putExtras(extra)
            ctx.startActivity(intent)
        }
    }

    fun callSystemSettingTextToSpeech() {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // From API 14 on, the settings screen is reached by its action string; older releases
            // address the settings component directly.
            if (Build.VERSION.SDK_INT >= 14) {
                intent.action = "com.android.settings.TTS_SETTINGS"
            } else {
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.component = ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings")
            }
            ctx.startActivity(intent)
        }
    }

    fun callSystemTTSInstall() {
        val ttsEngine = "com.google.android.tts"
        val ctx = getCurrentActivity()
        if (ctx != null) {
            try {
                // Opens the store app first; if no app handles the market scheme, the catch opens
                // the same listing as a web page instead.
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$ttsEngine")))
            } catch (ignore: ActivityNotFoundException) {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$ttsEngine")))
            }
        }
    }

    fun callPrivacySetting() {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "android.settings.PRIVACY_SETTINGS"
            ctx.startActivity(intent)
        }
    }

    fun callDrawOverlayPermissionActivity(requestCode: Int) {
        val ctx = getCurrentActivity()
        if (ctx != null) {
            val intent = Intent(ctx, DrawOverlayPermissionActivity::class.java)
            // startActivity returns no result here, so the code is handed over as the
            // "request_code" extra for the permission screen to read.
            intent.putExtra("request_code", requestCode)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    fun learnlevel_error_so_change_to_normal_category() {
        EventLogger.log("", 0, 0)
    }
}
