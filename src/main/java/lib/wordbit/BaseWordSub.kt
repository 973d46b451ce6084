/*
 * Binds the views shared by word display screens and fills them from one CategoryItem2.
 * updateContent stores the item, then fills the pronunciation symbol, main text, TTS line, grammar
 * and meaning. It leaves the detail area to the subclass through updateDetail, and may then start
 * speech. The subclass must assign every lateinit view before initView or updateContent runs, and
 * updateContent must run before any click handler or detail helper, since Kotlin throws on reading
 * an unassigned lateinit. initView applies theme colors, then text sizes, then the larger voice2
 * styling, so a voice2 color set last replaces the theme color.
 */
package lib.wordbit

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lib.page.core.BaseApplication2
import lib.page.core.font.FontHelper
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.Item2
import lib.wordbit.data.store.AppSettings as Settings
import lib.wordbit.moreinfo.MoreInfoPopup
import lib.wordbit.report.ErrorReportDialog
import lib.wordbit.tags.MeaningFormatter
import lib.wordbit.tags.TagsHandler
import lib.wordbit.tts.SpeechPlayer

abstract class BaseWordSub {

    protected lateinit var layout_main: LinearLayout
    protected lateinit var text_main: TextView
    protected lateinit var text_voice2_symbol: TextView

    protected lateinit var layout_tts: LinearLayout
    protected lateinit var text_tts: TextView
    protected lateinit var icon_tts_word: ImageView

    protected lateinit var layout_grammer: LinearLayout
    protected lateinit var text_grammer: TextView

    protected lateinit var text_mean: TextView

    protected lateinit var layout_detail: LinearLayout
    protected lateinit var button_more: LinearLayout
    protected lateinit var text_more: TextView

    protected lateinit var layout_more_info: LinearLayout

    protected lateinit var button_report_error: Button

    protected lateinit var mCategoryItem: CategoryItem2
    /**
     * Assigned by the subclass; updateExample reads it and throws if it was never set.
     */
    protected lateinit var mWordExamples: WordExamples

    internal fun onClickWordContainer(view: View) {
        onClickVoiceButton()
    }

    /**
     * Redraws the main text with the formatter's second argument set to true before speaking, so a
     * tap can change what text_main shows compared with updateMainContent. It falls back to the
     * content tags when the formatter returns null.
     */
    protected fun onClickVoiceButton() {
        val item = mCategoryItem.item
        var text: String = item.getContentTags()
        val mean = MeaningFormatter.formatItem(item, true)
        if (mean != null) {
            text = mean
        }
        text_main.text = TagsHandler.applyTags(text, true)

        SpeechPlayer.getInstance().play(item.speakText)
    }

    internal fun onClickErrorReport(view: View) {
        reportError()
    }

    private fun reportError() {
        val dialog = ErrorReportDialog()
        dialog.setCategoryItem(mCategoryItem)
        dialog.show()
    }

    protected fun initView() {
        applyTheme()

        setTextSize()
        makeVoice2TextSizeBigger()

    }

    fun initialize() {}

    /**
     * The item is stored first because updateDetail and its helpers read mCategoryItem rather than
     * the parameter. Auto speak runs only after every view has been filled.
     */
    fun updateContent(categoryItem: CategoryItem2) {
        mCategoryItem = categoryItem

        val item: Item2 = mCategoryItem.item

        updateVoice2(item)
        updateMainContent(item)
        updateTTS(item)
        updateGrammar(item)
        updateMean(item)
        updateDetail()

        if (Settings.autoSpeakEnabled()) {
            SpeechPlayer.getInstance().play(item.speakText)
        }
    }

    /**
     * The UK flags take priority: if either is on, ttsUk is shown even when showsVoice2Symbol is
     * also true. With no flag set, the view is GONE and takes no space.
     */
    private fun updateVoice2(item: Item2) {
        val useUKPronounce: Boolean = AppManager.constants.showsUkSymbol() || AppManager.constants.showsBigUkSymbol()
        val showVoice2: Boolean = AppManager.constants.showsVoice2Symbol()
        if (useUKPronounce) {
            text_voice2_symbol.visibility = 
                    View.VISIBLE
            text_voice2_symbol.text = 
                    item.ttsUk
        } else if (showVoice2) {
            text_voice2_symbol.visibility = 
                    View.VISIBLE
            text_voice2_symbol.text = item.voice2
        } else {
            text_voice2_symbol.visibility = 
                    View.GONE
        }
    }

    private fun updateMainContent(item: Item2) {
        var text: String = item.contentTags

        val mean = MeaningFormatter.formatItem(item)
        if (mean != null) {
            text = mean
        }
        text_main.text = TagsHandler.applyTags(text, true)
    }

    private fun updateTTS(item: Item2) {
        var tts = item.tts

        // compareTo returning 0 is an exact, case-sensitive match, so "uk" selects ttsUk while any
        // other value keeps the default tts.
        if (Settings.getSpeakerAccent().compareTo("uk") == 0) {
            tts = item.ttsUk
        }
        if (!TextUtils.isEmpty(tts)) {
            text_tts.visibility = 
                    View.VISIBLE
            text_tts.text = 
                    TagsHandler.applyTags(tts)
        } else {
            text_tts.visibility = 
                    View.GONE
        }
    }

    private fun updateGrammar(item: Item2) {
        if (!TextUtils.isEmpty(item.grammar)) {
            layout_grammer.visibility = 
                    View.VISIBLE
            text_grammer.text = 
                    item.grammar
        } else {
            // INVISIBLE, unlike the GONE used elsewhere, keeps the grammar row's space, so rows
            // below do not shift between items with and without grammar.
            layout_grammer.visibility = 
                    View.INVISIBLE
        }
    }

    private fun updateMean(item: Item2) {
        val mean = MeaningFormatter.formatMeaning(item.mean)
        text_mean.text = 
                mean
    }

    protected abstract fun updateDetail()
    /**
     * Returns true for the two configured no-detail categories without looking at the item;
     * otherwise the item's own lacksDetail decides.
     */
    protected fun isNotExistDetailCase(): Boolean {
        if (mCategoryItem.categoryId == AppManager.constants.primaryNoDetailCategory()
                || mCategoryItem.categoryId == AppManager.constants.secondaryNoDetailCategory()) {
            return true
        }
        val item: Item2 = mCategoryItem.item

        return item.lacksDetail()
    }

    protected fun updateExample() {
        mWordExamples.updateCategory(mCategoryItem)
    }

    protected fun updateMoreInfo() {
        // Passes the current activity together with layout_more_info as the container that
        // MoreInfoPopup adds to.
        MoreInfoPopup.add(AppManager.getCurrentActivity(), mCategoryItem, layout_more_info)
    }

    protected fun applyTheme() {
        text_main.setTextColor(ThemeColors.mainTextColor())
        icon_tts_word.setImageResource(ThemeColors.ttsIconResource())

        text_tts.setTextColor(ThemeColors.subTextColor())
        text_voice2_symbol.setTextColor(ThemeColors.subTextColor())

        text_mean.setTextColor(ThemeColors.meanTextColor())

        button_report_error.setTextColor(ThemeColors.reportButtonColor())
        FontHelper.setAssetFont(button_report_error, "font/Quicksand-Bold.ttf")
    }

    private fun setTextSize() {
        text_main.textSize = 
                Settings.mainTextSize()
        text_tts.textSize = 
                Settings.ttsTextSize()
        text_mean.textSize = 
                Settings.meanTextSize()
    }

    /**
     * Also applies when only showsBigUkSymbol is on, while showsUkSymbol alone keeps the size from
     * setTextSize. It runs after applyTheme, so its guide_option color replaces subTextColor on
     * this view.
     */
    private fun makeVoice2TextSizeBigger() {
        if (AppManager.constants.showsVoice2Symbol() || AppManager
                        .constants
                        .showsBigUkSymbol()) {
            text_voice2_symbol.textSize = 20f
            FontHelper.setFontFamily(text_voice2_symbol, "sans-serif-medium")
            text_voice2_symbol.setTextColor(
                    BaseApplication2.getAppContext().resources.getColor(R.color.guide_option))
        }
    }
}
