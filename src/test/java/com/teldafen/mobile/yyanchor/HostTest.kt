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

/** Plays the host: a fresh registry, the app context, root folder and signed-in uid, then the plug-in's start. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    @Before
    fun startHost() {
        CoreFactory.reset()
        BasicConfig.getInstance().appContext = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().rootDir = ROOT
        LoginUtil.setUid(UID)
        LoginUtil.signedInElsewhere.clear()
        PluginEntryPoint().start()
    }

    fun <T> core(type: Class<T>): T = CoreFactory.getCore(type)

    /** Runs the main looper until the condition holds, while background work goes on. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    companion object {
        const val UID = 1000L
        val ROOT: File by lazy { Files.createTempDirectory("host").toFile() }
    }
}
