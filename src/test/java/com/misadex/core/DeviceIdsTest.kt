/*
 * Checks the install id kept by UuidProvider and the advertising id from GaidFetcher. The install
 * id lives both in uuid.dat under AdConfigStore's storage path and in the AdManager value
 * randomUUID. A fresh id is written to both places, a 32-character file id wins, and otherwise the
 * stored value is written back over the file. GaidFetcher runs on a worker thread while the main
 * looper is pumped. Its result depends on whether the com.android.vending package is installed and
 * whether the identifier service can still be bound.
 */
package com.misadex.core

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import com.google.android.gms.ads.identifier.internal.AdvertisingIdBinder
import com.misadex.core.manager.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.concurrent.thread

/** The install id (UuidProvider) and the advertising id (GaidFetcher). */
@RunWith(RobolectricTestRunner::class)
class DeviceIdsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var file: File

    @Before
    fun setUp() {
        // AdConfigStore is set up first so that storagePath is ready when the uuid file path is
        // built from it.
        AdConfigStore.getInstance().init(app)
        file = File(AdConfigStore.getInstance().storagePath, "uuid.dat")
    }

    private fun load() = UuidProvider().apply { loadUuid(app) }.uuid

    @Test
    fun newIdIsStoredInFileAndPreferences() {
        val id = load()
        // A fresh id is 32 upper-case hex characters; the id itself is the failure message, so a
        // mismatch shows the value.
        assertTrue(id, id.matches(Regex("[0-9A-F]{32}")))
        assertEquals(id, file.readText())
        assertEquals(id, AdManager.getInstance().getValue(app, "randomUUID"))
    }

    @Test
    fun fileIdWinsWhenItHas32CharactersElseStoredIdIsWrittenBack() {
        file.writeText("0123456789ABCDEF0123456789ABCDEF")
        assertEquals("0123456789ABCDEF0123456789ABCDEF", load())
        // A file value that is not 32 characters long is passed over: the randomUUID value is
        // returned and replaces the file contents.
        file.writeText("short")
        AdManager.getInstance().putValue(app, "randomUUID", "STORED")
        assertEquals("STORED", load())
        assertEquals("STORED", file.readText())
    }

    private fun fetch(fetcher: GaidFetcher): String? {
        var result: String? = null
        // fetchAdvertisingId runs on its own thread while waitUntil keeps the main looper running,
        // so anything the fetch hands to the main thread still gets processed.
        val worker = thread { result = fetcher.fetchAdvertisingId(app) }
        waitUntil("advertising id") { !worker.isAlive }
        return result
    }

    @Test
    fun advertisingIdComesFromThePlayServicesServiceElseTheCachedValue() {
        val intent = Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
            ComponentName("com.google.android.gms", "AdvertisingIdService"), AdvertisingIdBinder("ad-id-1", true))
        val fetcher = GaidFetcher()
        // The service is registered, but without com.android.vending installed no id is returned.
        assertNull(fetch(fetcher))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        // With the binder built from ad-id-1 and true, the result reads GAID:ad-id-1@y.
        assertEquals("GAID:ad-id-1@y", fetch(fetcher))
        shadowOf(app).declareActionUnbindable(intent.action)
        // After binding is made impossible, the same fetcher still returns its earlier id, while a
        // new GaidFetcher has nothing to fall back on and returns null.
        assertEquals("GAID:ad-id-1@y", fetch(fetcher))
        assertNull(fetch(GaidFetcher()))
    }
}
