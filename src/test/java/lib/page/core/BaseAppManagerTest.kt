package lib.page.core

import android.app.Activity
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseAppManagerTest {
    @Test
    fun currentActivityFollowsResumeAndPause() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(controller.get(), BaseAppManager().currentActivity)
        controller.pause()
        assertNull(BaseAppManager().currentActivity)
    }
}
