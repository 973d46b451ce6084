/*
 * Resolves the study position stored by EventLogger to a CategoryItem2 and shows it in whichever
 * fragment it serves. initialize must run first, since it sets mFragment and loads currentItem.
 * Each move writes the new position through EventLogger and then reloads the item from storage, so
 * the shown item follows what is stored.
 */
package lib.wordbit.learning

import android.content.Context
import androidx.fragment.app.Fragment
import lib.page.core.util.Logger
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.store.EventLogger
import lib.wordbit.data.store.SavedItemIds
import lib.wordbit.data.store.mode.StudyMode
import lib.wordbit.quiz.QuizFragment

/**
 * The current item of the study position stored by EventLogger (a category position, or an index
 * into the saved list), and the moves between items. Shows the item in the fragment it serves.
 */
open class ItemController {

    protected lateinit var mFragment: Fragment

    lateinit var currentItem: CategoryItem2
        protected set

    open fun initialize(fragment: Fragment) {
        mFragment = fragment
        currentItem = loadCurrentItem()
    }

    private fun loadCurrentItem(): CategoryItem2 {
        if (EventLogger.getStudyMode() == StudyMode.CATEGORY.value) {
            // Both lookups end in !!, so a position that resolves to no item throws
            // NullPointerException here.
            return DbInitializer.getCurrentItem()!!
        }
        // Saved mode takes the item id at the stored index: with saved ids [4,9,7] and index 1 it
        // loads item 9.
        return DbInitializer.getCategoryItem(SavedItemIds.getItems()[EventLogger.getCurrentIndex()])!!
    }

    /**
     * Shows the item: the word card of the learning screen, or the quiz of the quiz screen.
     */
    open fun updateItem(item: CategoryItem2, bColor: Boolean) {
        // Copied to a local val so the is-checks can smart cast, which Kotlin does not do on a
        // lateinit var.
        val fragment = mFragment
        if (fragment is LearningFragment) {
            fragment.mWordSub.updateContent(item)
        } else if (fragment is QuizFragment) {
            // bColor reaches only the quiz; the learning card never receives it.
            fragment.mQuizBlock.update(item, bColor)
        }
    }

    open fun refreshItem(item: CategoryItem2) {
        // Redraws with bColor false, the same way a move does.
        updateItem(item, false)
    }

    open fun moveNext() {
        move(1)
    }

    open fun movePrev() {
        move(-1)
    }

    /**
     * Stores the position of the next (step 1) or previous (step -1) item and shows it; at either
     * end the position stays.
     */
    private fun move(step: Int) {
        if (EventLogger.getStudyMode() == StudyMode.CATEGORY.value) {
            try {
                val item = (if (step > 0) DbInitializer.getNextItem() else DbInitializer.getPrevItem())!!
                EventLogger.setPosition("", item.getCategoryId(), item.getItemId())
            } catch (e: NoSuchElementException) {
                Logger.log("move() fail cause no item at " + step)
            }
        } else {
            // With three saved items at index 2, step 1 gives 3, which fails the bound, so nothing
            // is stored.
            val index = EventLogger.getCurrentIndex() + step
            if (index >= 0 && index < SavedItemIds.getItems().size) {
                EventLogger.setPosition("", index)
            }
        }
        // Runs even when the position did not change, so the same item is shown again.
        currentItem = loadCurrentItem()
        updateItem(currentItem, false)
    }
}

class ItemController_ private constructor() : ItemController() {
    companion object {
        fun getInstance_(context: Context): ItemController_ = ItemController_()
    }
}
