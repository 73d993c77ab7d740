/*
 * Checks what PluginEntryPoint.start leaves behind: each core registered under its interface, the
 * live-room route interceptor, and the intent that returns to the host's main screen.
 */
package com.teldafen.mobile.yyanchor

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.teldafen.mobile.yyanchor.core.activity.ToMainActivityCore
import com.teldafen.mobile.yyanchor.core.activity.YYAnchorMainActivityCoreImpl
import com.teldafen.mobile.yyanchor.core.chat.AnchorForbidTextCoreImpl
import com.teldafen.mobile.yyanchor.core.lianmai.YYAnchorLianmaiCoreImpl
import com.teldafen.mobile.yyanchor.core.loginchecker.YYAnchorMultiLoginChecker
import com.teldafen.mobile.yyanchor.core.pk.YYAnchorPkCoreImpl
import com.teldafen.mobile.yyanchor.core.roles.AnchorRoleModuleCoreImpl
import com.teldafen.mobile.yyanchor.revenue.argift.AnchorArGiftCoreImpl
import com.yy.mobile.android.arouter.facade.Postcard
import com.yy.mobile.android.arouter.facade.callback.InterceptorCallback
import com.yy.mobile.android.arouter.launcher.ARouter
import com.yy.mobile.liveapi.pk.IPkCore
import com.yy.mobile.pluginstartlive.component.api.StartLiveCheckCore
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.ui.chatemotion.ForbidTextCore
import com.yymobile.core.gift.IArGiftCore
import com.yymobile.core.role.RoleModuleCore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class PluginEntryPointTest : HostTest() {

    @Test
    fun startRegistersEachCoreUnderItsInterface() {
        // Compares exact classes, so a subclass or wrapper returned by getCore would fail.
        mapOf(
            ToMainActivityCore::class.java to YYAnchorMainActivityCoreImpl::class.java,
            ForbidTextCore::class.java to AnchorForbidTextCoreImpl::class.java,
            ILianmaiCore::class.java to YYAnchorLianmaiCoreImpl::class.java,
            StartLiveCheckCore::class.java to YYAnchorMultiLoginChecker::class.java,
            IPkCore::class.java to YYAnchorPkCoreImpl::class.java,
            RoleModuleCore::class.java to AnchorRoleModuleCoreImpl::class.java,
            IArGiftCore::class.java to AnchorArGiftCoreImpl::class.java
        ).forEach { (type, impl) -> assertEquals(impl, core(type)!!.javaClass) }
    }

    @Test
    fun liveRoomRoutesAreInterruptedOnlyWhileLive() {
        // Records either continue or the interrupt message, in call order.
        val outcomes = mutableListOf<String?>()
        val callback = object : InterceptorCallback {
            override fun onContinue(postcard: Postcard?) {
                outcomes.add("continue")
            }

            override fun onInterrupt(exception: Throwable?) {
                outcomes.add(exception?.message)
            }
        }
        val liveRoom = Postcard(uri = Uri.parse("yymobile://Live/Template/88"))
        ARouter.getInstance().navigation(liveRoom, callback)
        // living is set directly on the core, so no start-live flow is needed for the interceptor
        // to see it.
        core(IAnchorLiveCore::class.java).living = true
        ARouter.getInstance().navigation(liveRoom, callback)
        ARouter.getInstance().navigation(Postcard(path = "/Live/Template"), callback)
        ARouter.getInstance().navigation(Postcard(uri = Uri.parse("yymobile://Channel/Live")), callback)
        ARouter.getInstance().navigation(Postcard(), callback)
        assertEquals(listOf("continue", "开播期间不能进入其他直播间", "开播期间不能进入其他直播间", "continue",
            "The route uri is null!"), outcomes)
    }

    @Test
    fun mainActivityIntentReusesTheRunningMainScreen() {
        val context = RuntimeEnvironment.getApplication()
        val intent = core(ToMainActivityCore::class.java).toMainActivityIntent(context)
        // The component is MainActivity in the app's package. Single-top with clear-top brings an
        // existing instance forward and closes the activities above it instead of starting
        // another.
        assertEquals(ComponentName(context.packageName, "com.yy.mobile.demo.MainActivity"), intent.component)
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.flags)
    }
}
