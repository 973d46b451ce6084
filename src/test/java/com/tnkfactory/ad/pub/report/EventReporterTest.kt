/*
 * Checks what EventReporter.report prepares for an AdConfig with app and user ids. The reporter
 * records a service name and a method name, and passes the app id, user id, event number and a
 * ValueObject of the parameters as its arguments. The callback receives that same argument list.
 */
package com.tnkfactory.ad.pub.report

import com.tnkfactory.ad.pub.AdConfig
import com.tnkfactory.framework.vo.ValueObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The TNK event report. */
@RunWith(RobolectricTestRunner::class)
class EventReporterTest {
    @Test
    fun reportSendsAppUserEventAndParamsWithHiddenNamesAsGiven() {
        val config = AdConfig().apply { serverUrl = "http://127.0.0.1:9/"; appId = "app-1"; userId = "user-1" }
        val reporter = EventReporter(RuntimeEnvironment.getApplication(), config)
        var answered: Any? = null
        reporter.report(7, mapOf("level" to 3), BaseReporter.Callback { answered = it })
        // The expected service and method names are compared exactly as written.
        assertEquals("d66d03d8e0", reporter.sentService)
        assertEquals("d66a0e95ec42825dfa7b614c1df638a086df17102b4b", reporter.sentMethod)
        val args = reporter.sentArgs
        assertEquals(listOf("app-1", "user-1", 7), args.take(3))
        assertEquals(mapOf("level" to 3), args[3] as ValueObject)
        assertSame(args, answered)
    }
}
