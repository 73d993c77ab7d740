/*
 * Runs one whole anchor session under Robolectric and prints what the plug-in does at each step
 * rather than asserting it. The host side is prepared first: config, signed-in uid, user names, a
 * VR gift with three zipped effects, the gift bus and preset server replies.
 * PluginEntryPoint.start then registers the cores and interceptors. One activity then goes through
 * start live, channel join, a ban and a promotion, a paid AR gift, a PK, a blocked route, live end
 * and the end screen. Every step that finishes off the main thread is awaited with waitFor before
 * its result is read.
 */
package com.teldafen.mobile.yyanchor.example

import android.arch.lifecycle.ViewModelProviders
import android.net.Uri
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.TextView
import com.duowan.mobile.entlive.events.IGiftClient_onPaidGiftSendBroadcast_EventArgs
import com.teldafen.mobile.yyanchor.PluginEntryPoint
import com.teldafen.mobile.yyanchor.R
import com.teldafen.mobile.yyanchor.component.exit.YYAnchorEndLiveComponent
import com.teldafen.mobile.yyanchor.component.viewmodule.EandStreamInfo
import com.teldafen.mobile.yyanchor.component.viewmodule.YYAnchorLiveViewModule
import com.teldafen.mobile.yyanchor.component.viewmodule.YYAnchorStartLiveViewModule
import com.yy.android.sniper.api.event.EventApi
import com.yy.ent.mobile.anchor.startlive.pb.nano.AnchorVideo
import com.yy.live.module.pk.PkCoreImpl
import com.yy.mobile.RxBus
import com.yy.mobile.android.arouter.facade.Postcard
import com.yy.mobile.android.arouter.facade.callback.InterceptorCallback
import com.yy.mobile.android.arouter.launcher.ARouter
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.liveapi.chatemotion.uicore.IChatEmotionCore
import com.yy.mobile.liveapi.pk.IPkCore
import com.yy.mobile.liveapi.pk.PkScenenConfig
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_updateCurrentChannelInfo_EventArgs
import com.yy.mobile.pluginstartlive.component.cover.preview.utils.VideoFilterManager
import com.yy.mobile.pluginstartlive.viewmodel.PreviewRepoUtil
import com.yy.mobile.pluginstartlive.viewmodel.PreviewViewModel
import com.yy.mobile.ui.chatemotion.ForbidTextCore
import com.yy.yylivekit.anchor.Publisher
import com.yymobile.core.CoreFactory
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.channel.AdminInfo
import com.yymobile.core.channel.ChannelInfo
import com.yymobile.core.channel.ChannelState
import com.yymobile.core.gift.ArGiftProtocol
import com.yymobile.core.gift.GiftConfigParser
import com.yymobile.core.gift.IArGiftCore
import com.yymobile.core.gift.PkArGiftManager.PkArType
import com.yymobile.core.role.RoleModuleCore
import com.yymobile.core.user.IUserCore
import com.yymobile.core.user.UserInfo
import com.yyproto.outlet.IProtoMgr
import com.yyproto.outlet.SessRequest.SessUpdateChInfoReq
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Plays the host app: sets up the host's stand-ins, loads the plug-in and goes live once. */
@RunWith(RobolectricTestRunner::class)
class AnchorHostExample {
    /**
     * A fresh temporary folder for each test instance. It is both BasicConfig's root, where
     * downloads such as the gift stickers land, and the home of the served zips.
     */
    private val root: File = Files.createTempDirectory("anchor-host").toFile()

    /**
     * Idles the main looper, checks, then sleeps 10 ms, for up to 500 rounds (about five seconds
     * of sleep), so work on other threads can post back; on timeout error() throws
     * IllegalStateException naming the step.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        error("the plug-in did not $what")
    }

    /**
     * Writes a zip under root/server whose entries each hold their own name as bytes, and returns
     * its file: URI so code that fetches by URL can read it.
     */
    private fun servedZip(name: String, vararg effects: String): String {
        val file = File(root, "server/$name").apply { parentFile!!.mkdirs() }
        ZipOutputStream(file.outputStream()).use { zip -> effects.forEach { zip.putNextEntry(ZipEntry(it)); zip.write(it.toByteArray()) } }
        return file.toURI().toString()
    }

    @Test
    fun goLiveOnce() {
        // The host: its app, signed-in anchor, users, VR gifts, the gift plug-in's bus and its server.
        val anchor = 10001L
        BasicConfig.getInstance().appContext = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().rootDir = root
        LoginUtil.setUid(anchor)
        val users = CoreFactory.getCore(IUserCore::class.java)
        // 20002 is cached, so its ban notice can use the name at once; 20003 is only among the
        // known users, so its promotion notice waits for a user-info reply, as ChannelTest shows.
        users.cache[20002L] = UserInfo(20002L, "小鱼")
        users.knownUsers[20003L] = UserInfo(20003L, "阿星")
        // VR gift 501 with three effect zips; the stickers are unpacked under root, and the wait
        // further down checks for giftstickers/501_3.
        GiftConfigParser.getInstance().vrItems.add(GiftConfigParser.VRGiftConfigItem(501,
            servedZip("s1.zip", "heart.ofeffect"), servedZip("s2.zip", "rocket.ofeffect"), servedZip("s3.zip", "castle.ofeffect")))
        val giftBus = RxBus()
        EventApi.setPluginBus("plugin_pluginunionlive", giftBus)
        val server = ICoreManagerBase.getEntCore()
        // The AR client reply echoes the request's type. The live-end reply's five strings become
        // cover, live time, popularity, fans and blue diamonds in YYAnchorLiveEndData's order, so
        // the end screen shows 00:42:10, 1280, 36 and 520.
        server.answer(ArGiftProtocol.PAnchorArClientMobReq::class.java) { ArGiftProtocol.PAnchorArClientMobRsp(it.type) }
        server.answer(AnchorVideo.LiveEndInfoReq::class.java) { AnchorVideo.LiveEndInfoRsp("file:///cover.jpg", "00:42:10", "1280", "36", "520") }

        PluginEntryPoint().start()
        // The result is discarded; the call only makes the AR gift core exist before the channel
        // and gift events are posted.
        CoreFactory.getCore(IArGiftCore::class.java)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()

        // Start live from the preview.
        ViewModelProviders.of(activity, PreviewRepoUtil.repo)[PreviewViewModel::class.java].previewData.onNext(EandStreamInfo())
        val startLive = ViewModelProviders.of(activity)[YYAnchorStartLiveViewModule::class.java]
        startLive.publishState.observeForever { println("publish state: $it") }
        startLive.startLive(activity).subscribe({ println("live started") }, { println("start live failed: $it") })
        waitFor("start the live") { startLive.publishState.value.toString() == "Publishing" }

        // The live session, in a channel that still lets guests send URLs.
        val session = YYAnchorLiveViewModule.get(activity)!!
        val channel = ICoreManagerBase.getChannelLinkCore()
        // In_Channel plus the join and info events make the live session send its
        // SessUpdateChInfoReq for 4000/4001. This ChannelInfo leaves the URL flags off, so all
        // three properties are sent.
        channel.channelState = ChannelState.In_Channel
        channel.currentChannelInfo = ChannelInfo(topSid = 4000, subSid = 4001)
        RxBus.getDefault().post(IChannelLinkClient_onJoinChannelSuccess_EventArgs())
        RxBus.getDefault().post(IChannelLinkClient_updateCurrentChannelInfo_EventArgs(channel.currentChannelInfo))
        waitFor("ready the AR stickers") { File(root, "giftstickers/501_3").exists() }
        IProtoMgr.instance().sess.requests.forEach { req ->
            req as SessUpdateChInfoReq
            println("SDK <- SessUpdateChInfoReq(${req.topSid}, ${req.subSid}) " + req.props.entries.joinToString { "${it.key}=${String(it.value)}" })
        }

        // A viewer's text is banned, another one becomes admin.
        CoreFactory.getCore(ForbidTextCore::class.java).onDisableTextBroadcast(activity, 4000, 4001, 20002, 0, anchor, true)
        println("toast: ${ShadowToast.getTextOfLatestToast()}")
        // Role 200 lies above the 149 that ChannelTest treats as a demotion, and the null name
        // sends the notice through the user-name fallback.
        CoreFactory.getCore(RoleModuleCore::class.java).onChannelRolesChange(activity, 20003, AdminInfo(anchor, 200, null), true)
        println("toast: ${ShadowToast.getTextOfLatestToast()}")
        val notices = CoreFactory.getCore(IChatEmotionCore::class.java).notices
        waitFor("send both notices") { notices.size == 2 }
        notices.forEach { println("public screen: $it") }

        // A paid AR gift, ten of them.
        val filter = Publisher.getInstance().getVideoFilter()
        giftBus.post(IGiftClient_onPaidGiftSendBroadcast_EventArgs(IGiftClient_onPaidGiftSendBroadcast_EventArgs.Gift(501, 10)))
        waitFor("play the AR gift") { filter.giftEffects.isNotEmpty() }
        println("video: gift effect ${File(filter.giftEffects[0]).name}")
        VideoFilterManager.getInstance().onPreProcessStatus(5)

        // A PK with a crown on the anchor.
        val pk = CoreFactory.getCore(IPkCore::class.java) as PkCoreImpl
        pk.startTransChannelLianMai(30003, 5000, 5001, 1)
        // During the PK the exit check goes through YYAnchorPKExitInterceptor, whose toast is the
        // one printed here; after the PK the same figures are printed again for comparison.
        waitFor("switch the layout") { session.curBehave.value != null }
        println("layout: ${session.curBehave.value}, exit allowed: ${session.exit()}, toast: ${ShadowToast.getTextOfLatestToast()}")
        // The crown zip is served like the gift zips; the last PK line shows how many PK effects
        // remain after clearAllArGift and the exit.
        val pkEffects = pk.createPkArGiftManager(PkScenenConfig(urlCrown = servedZip("crown.zip", "crown.ofeffect")))!!
        pkEffects.showARGiftLongTime(PkArType.CROWN, 0)
        waitFor("show the crown") { filter.joyPkEffects.isNotEmpty() }
        filter.joyPkEffects.forEach { (tag, path) -> println("video: PK effect $tag ${File(path).name}") }
        pkEffects.clearAllArGift()
        pk.exitTransChannelLianMai(30003, 5000, 5001, 1)
        shadowOf(Looper.getMainLooper()).idle()
        println("PK over: layout ${session.curBehave.value}, exit allowed: ${session.exit()}, PK effects left: ${filter.joyPkEffects.size}")

        // Another live room, while live.
        ARouter.getInstance().navigation(Postcard(uri = Uri.parse("yymobile://Live/Template/77")), object : InterceptorCallback {
            override fun onContinue(postcard: Postcard?) = println("route: went on")

            override fun onInterrupt(exception: Throwable?) = println("route: interrupted, ${exception?.message}")
        })

        // End the live and show the live-end screen.
        session.onLiveEnd()
        println("scene: ${session.scene.value}")
        val endScreen = YYAnchorEndLiveComponent()
        // commitNow attaches the fragment at once, so its view exists for the lookups below. Its
        // live-end request is answered by the reply registered during setup.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, endScreen).commitNow()
        val view = endScreen.view!!
        fun text(id: Int) = view.findViewById<TextView>(id)!!.text
        waitFor("show the live's figures") { text(R.id.tv_live_time).isNotEmpty() }
        println("live-end screen: ${text(R.id.tv_live_time)} | ${text(R.id.tv_popularity)} | ${text(R.id.tv_fans_count)} | ${text(R.id.tv_blue_diamond)} | ${text(R.id.tv_back)}")
        // Back finishes the activity, as LiveTest checks; destroying the controller then tears the
        // live session down.
        view.findViewById<TextView>(R.id.tv_back)!!.performClick()
        controller.destroy()
        // Each sent request is paired with its retry policy, or null.
        server.sent.forEach { (req, policy) ->
            val what = if (req is ArGiftProtocol.PAnchorArClientMobReq) "PAnchorArClientMobReq type ${req.type.toInt()}" else req.javaClass.simpleName
            println("server <- $what" + (policy?.let { ", retry $it" } ?: ""))
        }
    }
}
