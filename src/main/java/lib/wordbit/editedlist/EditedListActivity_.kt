/*
 * Its whole content is one TextView holding the activity's title, with no layout resource.
 */
package lib.wordbit.editedlist

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Plainest form of this screen: it shows its title.
 */
class EditedListActivity_ : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = title })
    }
}
