/*
 * Shows up to five example sentences for a category's current item, each with an optional meaning
 * line, and plays an example through the speech player when its row is tapped. Subclasses assign
 * the header and the five row views. updateCategory then wraps the rows in holders and calls
 * refreshData, which splits the item's text into example, raw-example and meaning lists and passes
 * control to updateItems. updateItems hides every row, then shows and fills one row per example
 * through updateItem, which also sets font size, theme colours and the tap listener.
 */
package lib.wordbit

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.Item2
import lib.wordbit.data.store.AppSettings
import lib.wordbit.tags.TagsHandler
import lib.wordbit.tts.SpeechPlayer

open class WordExamples {

    protected lateinit var mCategoryItem: CategoryItem2

    protected lateinit var header_example: TextView
    protected lateinit var item_example1: LinearLayout
    protected lateinit var item_example2: LinearLayout
    protected lateinit var item_example3: LinearLayout
    protected lateinit var item_example4: LinearLayout
    protected lateinit var item_example5: LinearLayout

    /**
     * Holders for the five rows in slot order, so index i here matches index i in the example and
     * meaning lists.
     */
    private var mItemViewList: MutableList<ItemViewHolder> = ArrayList()

    private var mExampleList: MutableList<String> = ArrayList()
    private var mRawExampleList: MutableList<String> = ArrayList()
    private var mMeanList: MutableList<String> = ArrayList()

    fun initView() {
        applyTheme()
    }

    /**
     * Must run after the five row fields are assigned, because building the holders reads them.
     * The holders are rebuilt on each call, so they always wrap the current row views.
     */
    fun updateCategory(categoryItem: CategoryItem2) {
        this.mCategoryItem = categoryItem
        mItemViewList.clear()
        mItemViewList.add(0, ItemViewHolder(item_example1))
        mItemViewList.add(1, ItemViewHolder(item_example2))
        mItemViewList.add(2, ItemViewHolder(item_example3))
        mItemViewList.add(3, ItemViewHolder(item_example4))
        mItemViewList.add(4, ItemViewHolder(item_example5))
        val item = this.mCategoryItem.getItem()
        refreshData(item)
    }

    fun refreshData(item: Item2) {
        val example = item.getExample()
        val rawExample = item.rawExample
        mExampleList.clear()
        mRawExampleList.clear()
        mMeanList.clear()
        if (!TextUtils.isEmpty(example)) {
            // dropLastWhile strips trailing empty entries, so a final newline does not add a blank
            // line.
            val examples = example.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val rawExamples = rawExample.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val length = minOf(rawExamples.size, examples.size)
            // Even lines hold the example sentence, odd lines its meaning
            for (i in 0 until length) {
                if (i % 2 == 0) {
                    mExampleList.add(examples[i])
                    mRawExampleList.add(rawExamples[i])
                } else {
                    // The meaning on line i is stored at index i/2, the same index as its example,
                    // and updateItem relies on that pairing.
                    mMeanList.add(examples[i])
                }
            }
        }
        updateItems()
    }

    private fun updateItems() {
        resetUi()
        // With no examples, last is -1, so every row stays hidden after resetUi.
        val last = mExampleList.size -1
        if (last >= 0) {
            for (i in 0..last) {
                // Only indexes 0..4 have a row. Examples past the fifth stay in the lists but are
                // not shown.
                when (i) {
                    0 -> {
                        item_example1.visibility = View.VISIBLE
                        updateItem(i)
                    }
                    1 -> {
                        item_example2.visibility = View.VISIBLE
                        updateItem(i)
                    }
                    2 -> {
                        item_example3.visibility = View.VISIBLE
                        updateItem(i)
                    }
                    3 -> {
                        item_example4.visibility = View.VISIBLE
                        updateItem(i)
                    }
                    4 -> {
                        item_example5.visibility = View.VISIBLE
                        updateItem(i)
                    }
                }
            }
        }
    }

    private fun resetUi() {
        item_example1.visibility = View.GONE
        item_example2.visibility = View.GONE
        item_example3.visibility = View.GONE
        item_example4.visibility = View.GONE
        item_example5.visibility = View.GONE
    }

    private fun updateItem(pos: Int) {
        val holder = mItemViewList[pos]
        holder.text_example.text = TagsHandler.applyTags(mExampleList[pos])
        // An odd line count leaves the last example without a meaning, so its meaning view is
        // hidden.
        if (pos < mMeanList.size) {
            val s = mMeanList[pos]
            holder.text_mean.text = s
            holder.text_mean.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
        } else {
            holder.text_mean.visibility = View.GONE
        }
        holder.text_example.setTextSize(AppSettings.getFontSize())
        holder.text_mean.setTextSize(AppSettings.getFontSize())
        holder.applyTheme()
        // The listener is replaced on each refresh and reads the list when clicked, so it plays
        // the raw, untagged text currently stored at pos.
        holder.layout_item.setOnClickListener {
            if (pos < mRawExampleList.size) {
                SpeechPlayer.getInstance().play(mRawExampleList[pos])
            }
        }
    }

    /**
     * Colours only the header. Each row gets its colours in updateItem, and only when that row is
     * filled.
     */
    fun applyTheme() {
        ThemeColors.applyHeaderColor(header_example)
    }

    inner class ItemViewHolder(itemView: LinearLayout) {

        internal var layout_item: LinearLayout = itemView
        /**
         * Each row layout must contain views with these ids. They are looked up once, when the
         * holder is built.
         */
        internal var icon_tts: ImageView = itemView.findViewById(R.id.icon_tts)
        internal var text_example: TextView = itemView.findViewById(R.id.text_example)
        internal var text_mean: TextView = itemView.findViewById(R.id.text_mean)

        internal fun applyTheme() {
            layout_item.setBackgroundResource(ThemeColors.getItemBackground())
            icon_tts.setImageResource(ThemeColors.getTtsIcon())
            text_example.setTextColor(ThemeColors.getTextColor())
        }
    }

}
