/*
 * Base class for the plug-in tests. Before each test it resets the core registry, points
 * BasicConfig at the shared root, signs in UID with no other-device logins and runs
 * PluginEntryPoint.start, so every test sees freshly built cores.
 */
package com.teldafen.mobile.yyanchor

import android.os.Looper
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yymobile.core.CoreFactory
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Plays the host: a fresh registry, the app context, root folder and signed-in uid, then the plug-in's start. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    @Before
    fun startHost() {
        // The reset comes first so that cores and their state from an earlier test are not reused.
        CoreFactory.reset()
        BasicConfig.getInstance().appContext = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().rootDir = ROOT
        LoginUtil.setUid(UID)
        // LiveTest adds UID here to simulate a login on another device, so the set must be empty
        // again before each test.
        LoginUtil.signedInElsewhere.clear()
        PluginEntryPoint().start()
    }

    fun <T> core(type: Class<T>): T = CoreFactory.getCore(type)

    /** Runs the main looper until the condition holds, while background work goes on. */
    fun waitUntil(condition: () -> Boolean) {
        // Runs up to 500 rounds of idle, check and a 10 ms sleep, and fails the test after about
        // five seconds.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** A zip of the named entries (each holding its own name), served from a file URL. */
    fun servedZip(name: String, vararg entries: String): String {
        val file = File(ROOT, "served/$name").apply { parentFile!!.mkdirs() }
        ZipOutputStream(file.outputStream()).use { zip ->
            entries.forEach { zip.putNextEntry(ZipEntry(it)); zip.write(it.toByteArray()); zip.closeEntry() }
        }
        return file.toURI().toString()
    }

    companion object {
        const val UID = 1000L
        /**
         * Made once per JVM and shared by every test, so served zips and downloads persist from
         * one test to the next.
         */
        val ROOT: File by lazy { Files.createTempDirectory("host").toFile() }
    }
}
