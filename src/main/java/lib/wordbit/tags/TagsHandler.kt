/*
 * Turns a string with inline tags into a SpannableStringBuilder carrying Android text spans. The
 * shared builder and rowString hold the same text: each set step finds the first opening tag in
 * rowString, spans from that tag through its closing tag, deletes both tags from the builder, then
 * copies the builder text back into rowString so the next index lookups line up. Passes run in a
 * fixed order, one tag type per pass. All state lives in the object's fields, and every call
 * clears and returns the same builder instance, so a caller keeping an earlier result sees it
 * emptied by the next call.
 */
package lib.wordbit.tags

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

import lib.page.core.BaseApplication2
import lib.wordbit.R
import lib.wordbit.ThemeColors

/**
 * tags description
 * <bg>...</bg> : theme background color
 * <bg:#rrggbb>...</bg> : background color
 * <fg>...</fg> : theme foreground color
 * <fg:#rrggbb>...</fg> : foreground color
 * <fg:sc>...</fg> : theme key color
 * <u>...</u> : underline
 * <fs:n.n>...</fs> : font size
 * <b>...</b> : bold
 * <i>...</i> : italic
 * <d>...</d> : strikethrough
 */
object TagsHandler {
    private var workingString: String = ""
    private var bgColor = 0
    private var fgColor = 0
    private var isBold = false
    private var isRightQuiz = false
    /**
     * Always kept equal to the builder's current text so that indexes found here can be used
     * directly on the builder.
     */
    private var rowString: String = ""
    private var builder: SpannableStringBuilder = SpannableStringBuilder()
    @JvmOverloads
    fun applyTags(src: String, isBold: Boolean = false, isRightQuiz: Boolean = false): SpannableStringBuilder {
        resetData()
        workingString = src
        this.isBold = isBold
        this.isRightQuiz = isRightQuiz
        applyTagsInternal()
        return builder
    }

    private fun resetData() {
        // Theme colors are read again on every call, so a changed theme applies to the next
        // conversion.
        bgColor = ThemeColors.getBgColor()
        fgColor = ThemeColors.getFgColor()
        builder.clear()
        isBold = false
    }

    private fun applyTagsInternal() {
        rowString = workingString
        // Spans set by an earlier pass keep covering the right text when later passes delete tags,
        // because the builder moves span bounds when text before or inside them is removed.
        builder.append(rowString)
        applyBoldRecursive()
        applyBgColorRecursive()
        applyBgThemeColorRecursive()
        applyFgColorRecursive()
        applyFgThemeColorRecursive()
        applyUnderlineRecursive()
        applyFontSizeRecursive()
        applyItalicRecursive()
        applyStrikeRecursive()
    }

    private fun applyBoldRecursive() {
        // When the text has any "<b>", the loop always ends through return, which skips the
        // whole-text step below. So isBold only applies when no "<b>" tag is present.
        while (rowString.indexOf("<b>") >= 0) {
            // remainString is taken before setBold changes rowString. The loop stops once no
            // further "<b>" follows the first closing tag.
            val remainString = rowString.substring(rowString.indexOf("</b>") + 4, rowString.length)
            setBold()
            if (remainString.indexOf("<b>") < 0) {
                return
            }
        }
        if (isBold) {
            val boldString = "<b>" + rowString + "</b>"
            // rowString equals the whole builder text here, so this wraps everything: "cat"
            // becomes "<b>cat</b>" and setBold then leaves "cat" fully bold.
            builder.replace(0, rowString.length, boldString)
            rowString = boldString
            setBold() // 전체를 대상으로 한다.
        }
    }

    private fun setBold() {
        val start = rowString.indexOf("<b>")
        val end = rowString.indexOf("</b>")
        // Example "a<b>cd</b>e": start=1, end=6, span 1..10. Deleting the 3-char opening tag
        // shifts the closing tag to 3..7 (end-3). With EXCLUSIVE_EXCLUSIVE the span shrinks to
        // 1..3, covering "cd".
        if (start < end) {
            builder.setSpan(StyleSpan(Typeface.BOLD), start, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.replace(start, start + 3, "")
            builder.replace(end - 3, end + 4 - 3, "")
        } else {
            // With no closing tag after the opening one, only the opening tag is removed and no
            // span is set.
            builder.replace(start, start + 3, "")
        }
        rowString = builder.toString()
    }

    private fun applyBgColorRecursive() {
        // Same loop shape as the bold pass, but it ends with break.
        while (rowString.indexOf("<bg>") >= 0) {
            val remainString = rowString.substring(rowString.indexOf("</bg>") + 5, rowString.length)
            setBgColor()
            if (remainString.indexOf("<bg>") < 0) {
                break
            }
        }
    }

    private fun setBgColor() {
        val start = rowString.indexOf("<bg>")
        // Unlike the other passes, the closing tag is searched only from the opening tag onward.
        val end = rowString.indexOf("</bg>", start)
        if (start < end) {
            // Quiz mode uses the resource color; otherwise it uses the theme background. Either
            // way the result is stored in bgColor.
            bgColor = if (isRightQuiz) rightQuizWordBgColor else ThemeColors.getBgColor()
            builder.setSpan(BackgroundColorSpan(bgColor), start, end + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.replace(start, start + 4, "")
            builder.replace(end - 4, end + 5 - 4, "")
        } else {
            builder.replace(start, start + 4, "")
        }
        rowString = builder.toString()
    }

    val rightQuizWordBgColor: Int
        get() {
            val context = BaseApplication2.getAppContext()
            // Reads the color resource through the application context; `!!` throws if that
            // context is null.
            return context!!.resources.getColor(R.color.quiz_right_word_bg)
        }

    private fun applyBgThemeColorRecursive() {
        while (rowString.indexOf("<bg:") >= 0) {
            val remainString = rowString.substring(rowString.indexOf("</bg>") + 5, rowString.length)
            setBgThemeColor()
            if (remainString.indexOf("<bg:") < 0) {
                break
            }
        }
    }

    private fun setBgThemeColor() {
        // The opening tag "<bg:#rrggbb>" is taken to be exactly 12 chars. Characters 4..10 of it
        // are the "#rrggbb" value given to Color.parseColor.
        val start = rowString.indexOf("<bg:")
        val end = rowString.indexOf("</bg>")
        if (start < end) {
            // #rrggbb의 7개 문자를 담는다.
            val themeColor = rowString.substring(start + 4, start + 11)
            builder.setSpan(BackgroundColorSpan(Color.parseColor(themeColor)), start, end + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.replace(start, start + 12, "")
            // The closing tag is at end-12 after the 12-char opening tag has been deleted.
            builder.replace(end - 12, end + 5 - 12, "")
        } else {
            builder.replace(start, start + 12, "")
        }
        rowString = builder.toString()
    }

    private fun applyFgColorRecursive() {
        while (rowString.indexOf("<fg>") >= 0) {
            val remainString = rowString.substring(rowString.indexOf("</fg>") + 5, rowString.length)
            setFgColor()
            if (remainString.indexOf("<fg>") < 0) {
                break
            }
        }
    }

    private fun setFgColor() {
        val start = rowString.indexOf("<fg>")
        val end = rowString.indexOf("</fg>", start)
        if (start < end) {
            builder.setSpan(ForegroundColorSpan(fgColor), start, end + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.replace(start, start + 4, "")
            builder.replace(end - 4, end + 5 - 4, "")
        } else {
            builder.replace(start, start + 4, "")
        }
        rowString = builder.toString()
    }

    private fun applyFgThemeColorRecursive() {
        while (rowString.indexOf("<fg:") >= 0) {
            val remainString = rowString.substring(rowString.indexOf("</fg>") + 5, rowString.length)
            setFgThemeColor()
            if (remainString.indexOf("<fg:") < 0) {
                break
            }
        }
    }

    private fun setFgThemeColor() {
        val start = rowString.indexOf("<fg:")
        val end = rowString.indexOf("</fg>")
        // <fg:#rrggbb의 11개 문자를 담는다.
        val fgThemeKeyColor = rowString.substring(start, start + 11)

        // 테마키 칼라 여부를 확인한다.
        // "<fg:sc>"
        val isFgThemeKeyColor = hasKeyFgThemeColor(fgThemeKeyColor)
        // The tag length removed is len + 7: 12 for "<fg:#rrggbb>" and 7 for "<fg:sc>".
        var len = 5 // "<fg:#rrggbb>"(12자)와 "<fg:sc>"(7자)의 길이 차
        val color: Int
        if (isFgThemeKeyColor) {
            len = 0
            color = ThemeColors.getKeyColor()
        } else {
            val themeColor = rowString.substring(start + 4, start + 11)
            color = Color.parseColor(themeColor)
        }
        if (start < end) {
            builder.setSpan(ForegroundColorSpan(color), start, end + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The second replace works on the result of the first, so the closing tag has already
            // moved left by the opening tag's length.
            builder.replace(start, start + len + 7, "").replace(end - (len + 7), end + 5 - (len + 7), "")
        } else {
            builder.replace(start, start + len + 7, "")
        }
        rowString = builder.toString()
    }

    // "<fg:sc>"
    private fun hasKeyFgThemeColor(fgThemeKeyColor: String): Boolean {
        val fgThemeKeyColorTag = "<fg:sc>"
        // True when the 11-char prefix contains the key tag anywhere.
        return if (fgThemeKeyColor.indexOf(fgThemeKeyColorTag) >= 0) {
            true
        } else {
            false
        }
    }

    private fun applyUnderlineRecursive() {
        // Same first-tag loop as above, for underline.
        while (rowString.indexOf("<u>") >= 0) {
            val remainString = rowString.substring(rowString.indexOf("</u>") + 4, rowString.length)
            setUnderline()
            if (remainString.indexOf("<u>") < 0) {
                break
            }
        }
    }

    private fun setUnderline() {
        val start = rowString.indexOf("<u>")
        val end = rowString.indexOf("</u>")
        if (start < end) {
            builder.setSpan(UnderlineSpan(), start, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.replace(start, start + 3, "")
            builder.replace(end - 3, end + 4 - 3, "")
        } else {
            builder.replace(start, start + 3, "")
        }
        rowString = builder.toString()
    }

    private fun applyFontSizeRecursive() {
        while (rowString.indexOf("<fs:") >= 0) {
            val remainString = rowString.substring(rowString.indexOf("</fs>") + 5, rowString.length)
            setFontSize()
            if (remainString.indexOf("<fs:") < 0) {
                break
            }
        }
    }

    private fun setFontSize() {
        val start = rowString.indexOf("<fs:")
        val end = rowString.indexOf("</fs>")
        if (start < end) {
            // The three chars after "<fs:" are parsed as the factor. For "<fs:1.5>" this gives
            // 1.5, and RelativeSizeSpan scales the text to 1.5 times its size.
            val fontSize = rowString.substring(start + 4, start + 4 + 3).toFloat()
            builder.setSpan(RelativeSizeSpan(fontSize), start, end + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The opening tag is taken to be 8 chars ("<fs:" plus three digits and ">"), and the
            // closing tag then sits at end-8.
            builder.replace(start, start + 4 + 4, "")
            builder.replace(end - (4 + 4), end + 5 - (4 + 4), "")
        } else {
            builder.replace(start, start + 4 + 4, "")
        }
        rowString = builder.toString()
    }

    private fun applyItalicRecursive() {
        while (rowString.indexOf("<i>") >= 0) {
            val remainString = rowString.substring(rowString.indexOf("</i>") + 4, rowString.length)
            setItalic()
            if (remainString.indexOf("<i>") < 0) {
                break
            }
        }
    }

    private fun setItalic() {
        val start = rowString.indexOf("<i>")
        val end = rowString.indexOf("</i>")
        if (start < end) {
            // Italic uses the same span-then-delete steps as bold, with 3- and 4-char tags.
            builder.setSpan(StyleSpan(Typeface.ITALIC), start, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.replace(start, start + 3, "")
            builder.replace(end - 3, end + 4 - 3, "")
        } else {
            builder.replace(start, start + 3, "")
        }
        rowString = builder.toString()
    }

    private fun applyStrikeRecursive() {
        while (rowString.indexOf("<d>") >= 0) {
            val remainString = rowString.substring(rowString.indexOf("</d>") + 4, rowString.length)
            setStrike()
            if (remainString.indexOf("<d>") < 0) {
                break
            }
        }
    }

    private fun setStrike() {
        val start = rowString.indexOf("<d>")
        val end = rowString.indexOf("</d>")
        if (start < end) {
            // Strikethrough is the last pass, so its tag deletions shift every span set by the
            // earlier passes.
            builder.setSpan(StrikethroughSpan(), start, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.replace(start, start + 3, "")
            builder.replace(end - 3, end + 4 - 3, "")
        } else {
            builder.replace(start, start + 3, "")
        }
        rowString = builder.toString()
    }
}
