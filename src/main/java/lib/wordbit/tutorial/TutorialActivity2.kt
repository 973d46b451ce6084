/*
 * Stores itself in mBaseActivity, then shows a single TextView with the activity's title as its
 * whole content.
 */
package lib.wordbit.tutorial

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Plainest form of the tutorial: it shows its title and keeps itself in mBaseActivity.
 */
open class TutorialActivity2 : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBaseActivity = this
        setContentView(TextView(this).apply { text = title })
    }
}
