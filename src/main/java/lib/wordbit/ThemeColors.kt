/*
 * Maps each UI role to a colour or drawable resource by reading one boolean pref on every call,
 * and offers appliers that set those values on views. Several getters are plain aliases of others,
 * so they always change together. Apart from colours, markQuizFinished stores the time of the last
 * finished quiz under its own pref key.
 */
package lib.wordbit

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import lib.page.core.Prefs

/**
 * Light and dark palette of the app, chosen by one pref (KEY_DARK_THEME). Every call reads the pref
 * again, so a theme switch shows on the next applyTheme of a screen.
 */
object ThemeColors {

    const val KEY_DARK_THEME = "dark_theme"
    private const val KEY_QUIZ_FINISHED = "quiz_finished_at"

    /**
     * A missing pref reads as false, so the light palette is the default.
     */
    @JvmStatic
    fun isDarkTheme(): Boolean = Prefs.get(KEY_DARK_THEME, false)

    /**
     * Colour literals are Longs because 0xFF-prefixed values do not fit Kotlin's Int; toInt keeps
     * the low 32 bits as the ARGB value, so 0xFF212121 becomes -14606047.
     */
    private fun pick(light: Long, dark: Long): Int = (if (isDarkTheme()) dark else light).toInt()

    /**
     * Resource ids need no conversion; the pref only decides which of the pair is returned.
     */
    private fun pickRes(light: Int, dark: Int): Int = if (isDarkTheme()) dark else light

    // colours
    @JvmStatic fun getTextColor(): Int = pick(0xFF212121, 0xFFEEEEEE)
    /**
     * Same value as getTextColor, and getBubbleTextColor is another alias of it.
     */
    @JvmStatic fun mainTextColor(): Int = getTextColor()
    @JvmStatic fun subTextColor(): Int = pick(0xFF757575, 0xFFB0B0B0)
    @JvmStatic fun meanTextColor(): Int = pick(0xFF424242, 0xFFCCCCCC)
    @JvmStatic fun reportButtonColor(): Int = pick(0xFF9E9E9E, 0xFF8A8A8A)
    @JvmStatic fun getBgColor(): Int = pick(0xFFFFF59D, 0xFF5D4037)
    @JvmStatic fun getFgColor(): Int = pick(0xFF1565C0, 0xFF90CAF9)
    @JvmStatic fun getAccentColor(): Int = pick(0xFFE65100, 0xFFFFB74D)
    /**
     * Key and accent are one colour, just as description text and mean text are.
     */
    @JvmStatic fun getKeyColor(): Int = getAccentColor()
    @JvmStatic fun getBackgroundColor(): Int = pick(0xFFFFFFFF, 0xFF303030)
    @JvmStatic fun getTitleBackgroundColor(): Int = pick(0xFFF5F5F5, 0xFF212121)
    @JvmStatic fun getDescriptionTextColor(): Int = meanTextColor()
    @JvmStatic fun getNavigatorColor(): Int = pick(0xFFFAFAFA, 0xFF212121)
    @JvmStatic fun getBubbleTextColor(): Int = getTextColor()

    // drawables
    @JvmStatic fun getTtsIcon(): Int = pickRes(R.drawable.theme_tts_icon_light, R.drawable.theme_tts_icon_dark)
    @JvmStatic fun ttsIconResource(): Int = getTtsIcon()
    @JvmStatic fun getItemBackground(): Int = pickRes(R.drawable.theme_item_bg_light, R.drawable.theme_item_bg_dark)
    @JvmStatic fun coverBackground(): Int = pickRes(R.drawable.theme_cover_bg_light, R.drawable.theme_cover_bg_dark)
    @JvmStatic fun getFavoriteIconRes(): Int = pickRes(R.drawable.theme_favorite_light, R.drawable.theme_favorite_dark)
    @JvmStatic fun getSimpleActionbarIconRes(): Int =
            pickRes(R.drawable.theme_simple_actionbar_light, R.drawable.theme_simple_actionbar_dark)
    @JvmStatic fun getQuizContentBackgroundRes(): Int =
            pickRes(R.drawable.theme_quiz_content_bg_light, R.drawable.theme_quiz_content_bg_dark)

    // appliers
    @JvmStatic
    fun applyHeaderColor(header: TextView) {
        header.setTextColor(getAccentColor())
    }

    @JvmStatic
    fun applyButtonStyle(button: Button) {
        button.setTextColor(getAccentColor())
        // setBackgroundColor replaces any drawable background the button had with the title
        // background colour.
        button.setBackgroundColor(getTitleBackgroundColor())
    }

    @JvmStatic
    fun applyViewStyle(button: Button) = applyButtonStyle(button)

    /**
     * Inverted scheme: the accent fills the background, while the text and the optional icon tint
     * take the page background colour. A null icon is skipped.
     */
    @JvmStatic
    fun applyButtonTheme(button: View, text: TextView, icon: ImageView?) {
        button.setBackgroundColor(getAccentColor())
        text.setTextColor(getBackgroundColor())
        icon?.setColorFilter(getBackgroundColor())
    }

    @JvmStatic
    fun applyCoverGuide(triangle: ImageView, guide: RelativeLayout) {
        triangle.setColorFilter(getAccentColor())
        guide.setBackgroundColor(getAccentColor())
    }

    /** Records when the last quiz was finished. */
    @JvmStatic
    fun markQuizFinished() {
        // The time is stored as epoch milliseconds under quiz_finished_at.
        Prefs.set(KEY_QUIZ_FINISHED, System.currentTimeMillis())
    }
}
