/*
 * Drives the live flow through the view modules: startLive with a good or bad preview stream,
 * multi-login rejection, how warnings, unusual stops and kicks end a session, cleanup on destroy,
 * and the live-end screen. The activity is built lazily, after HostTest's @Before has run. live is
 * looked up again on each access because the registry is reset for every test.
 */
package com.teldafen.mobile.yyanchor.component

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.Request
import com.teldafen.mobile.yyanchor.HostTest
import com.teldafen.mobile.yyanchor.R
import com.teldafen.mobile.yyanchor.component.exit.YYAnchorEndLiveComponent
import com.teldafen.mobile.yyanchor.component.viewmodule.BaseStreamInfo
import com.teldafen.mobile.yyanchor.component.viewmodule.EandStreamInfo
import com.teldafen.mobile.yyanchor.component.viewmodule.YYAnchorLiveViewModule
import com.teldafen.mobile.yyanchor.component.viewmodule.YYAnchorStartLiveViewModule
import com.yy.ent.mobile.anchor.startlive.pb.nano.AnchorVideo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.bizmodel.login.multi.MultiLoginChecker.MultiLoginException
import com.yy.mobile.pluginstartlive.component.PublishState
import com.yy.mobile.pluginstartlive.component.api.StartLiveCheckCore
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.pluginstartlive.template.Scene
import com.yy.mobile.pluginstartlive.viewmodel.PreviewRepoUtil
import com.yy.mobile.pluginstartlive.viewmodel.PreviewViewModel
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.ChannelState
import com.yymobile.core.media.LiveConfigType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class LiveTest : HostTest() {
    private val controller by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup() }
    private val activity: FragmentActivity by lazy { controller.get() }
    private val live get() = core(IAnchorLiveCore::class.java)

    /**
     * Pushes the item into the preview repo that startLive links from, and records every
     * publishState from then on; observeForever needs no lifecycle owner.
     */
    private fun startLiveWithPreview(item: Any): Pair<YYAnchorStartLiveViewModule, MutableList<PublishState?>> {
        ViewModelProviders.of(activity, PreviewRepoUtil.repo)[PreviewViewModel::class.java].previewData.onNext(item)
        val module = ViewModelProviders.of(activity)[YYAnchorStartLiveViewModule::class.java]
        val states = mutableListOf<PublishState?>()
        module.publishState.observeForever { states.add(it) }
        return module to states
    }

    @Test
    fun startLiveLinksThePreviewStream() {
        val stream = EandStreamInfo()
        val (module, states) = startLiveWithPreview(stream)
        val result = module.startLive(activity).test()
        // The start completes once publishing begins, with Pending then Publishing recorded.
        waitUntil { result.completions() == 1L && states.size == 2 }
        assertEquals(listOf(PublishState.Pending, PublishState.Publishing), states)
        assertTrue(live.living)
        assertSame(stream, live.linkedStream)
    }

    @Test
    fun startLiveFailsWhenSignedInElsewhereOrWithoutAStream() {
        // UID counts as signed in elsewhere, so startLive fails with a MultiLoginException and the
        // state falls back to Idle; currentActivity gives the checker an activity for its dialog.
        LoginUtil.signedInElsewhere.add(UID)
        GlobalActivityManager.currentActivity = activity
        val (module, states) = startLiveWithPreview(EandStreamInfo())
        val result = module.startLive(activity).test()
        waitUntil { result.errorCount() == 1 && states.last() == PublishState.Idle }
        val checker = core(StartLiveCheckCore::class.java)
        // onStartLiveFail handles only the multi-login error: it shows the alert and returns true.
        // Any other error returns false and adds no dialog.
        assertTrue(checker.onStartLiveFail(result.errors()[0] as MultiLoginException))
        assertEquals("当前账号已在其他设备登录，无法继续开播或观看，如非本人操作请及时更改密码。",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(checker.onStartLiveFail(IllegalStateException()))
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        LoginUtil.signedInElsewhere.clear()
        // The same module, now with a BaseStreamInfo in the preview: startLive fails with "can not
        // find start video" and links no stream.
        ViewModelProviders.of(activity, PreviewRepoUtil.repo)[PreviewViewModel::class.java].previewData.onNext(BaseStreamInfo())
        val noStream = module.startLive(activity).test()
        waitUntil { noStream.errorCount() == 1 && states.last() == PublishState.Idle }
        assertEquals("can not find start video", noStream.errors()[0].message)
        assertNull(live.linkedStream)
    }

    @Test
    fun liveSessionEndsOnKickOrUnusualStopOfItsOwnLive() {
        // An application context yields no module; a FragmentActivity does.
        assertNull(YYAnchorLiveViewModule.get(RuntimeEnvironment.getApplication()))
        val module = YYAnchorLiveViewModule.get(activity)!!
        live.startLive(activity).subscribe()
        val actid = live.currentAnchorInfo!!.actid
        val ent = ICoreManagerBase.getEntCore()
        val warnings = module.registerWarnMsg().test()
        val stops = module.registerLiveUnusualStop().test()
        // Of these three broadcasts only the pop-up notice gets through. A stop for actid + 1
        // belongs to another live and result 0 is a normal stop, so no unusual stop is emitted and
        // the live goes on.
        ent.broadcast(AnchorVideo.PopWinNotify("7", "封面不合规"))
        ent.broadcast(AnchorVideo.StopLivingRsp(3, "other live", actid + 1))
        ent.broadcast(AnchorVideo.StopLivingRsp(0, "normal stop", actid))
        waitUntil { warnings.valueCount() == 1 }
        val warning = warnings.values()[0] as YYAnchorLiveViewModule.PopWinException
        assertEquals("7" to "封面不合规", warning.code to warning.msg)
        assertEquals(0, stops.valueCount())
        assertTrue(live.living)
        // Result 4 for this actid is an unusual stop. It is kept as lastUnusualStopLiveReason, the
        // live stops and leaves the auth channel, the scene becomes LiveEnd and the layout returns
        // to Normal.
        ent.broadcast(AnchorVideo.StopLivingRsp(4, "cover", actid))
        waitUntil { stops.valueCount() == 1 }
        assertEquals(4, module.lastUnusualStopLiveReason!!.result)
        assertEquals(listOf(false, true, Scene.LiveEnd, LiveConfigType.Normal),
            listOf(live.living, live.stoppedLeavingAuthChannel, module.scene.value, module.curBehave.value))

        // onLiveEnd(false) clears stoppedLeavingAuthChannel. Then, with registerKickEvent
        // subscribed, an error on kickEvent ends a live that was set going again.
        module.onLiveEnd(false)
        assertEquals(false, live.stoppedLeavingAuthChannel)
        live.living = true
        module.registerKickEvent().test()
        live.kickEvent.onError(IllegalStateException("kicked"))
        waitUntil { !live.living }

        // Destroying the activity clears the unusual-stop reason and the anchor info, and moves
        // the channel from In_Channel to No_Channel.
        core(IChannelLinkCore::class.java).channelState = ChannelState.In_Channel
        controller.destroy()
        assertNull(module.lastUnusualStopLiveReason)
        assertNull(live.currentAnchorInfo)
        assertEquals(ChannelState.No_Channel, core(IChannelLinkCore::class.java).channelState)
    }

    @Test
    fun liveEndScreenShowsTheEndedLiveAndGoesBack() {
        live.startLive(activity).subscribe()
        // The answer is set after startLive, and the only request sent afterwards is the end
        // screen's LiveEndInfoReq carrying the live's actid.
        ICoreManagerBase.getEntCore().answer(AnchorVideo.LiveEndInfoReq::class.java) {
            AnchorVideo.LiveEndInfoRsp("file:///cover.png", "01:02:03", "880", "9", "77")
        }
        val component = YYAnchorEndLiveComponent()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, component).commitNow()
        val view = component.view!!
        fun text(id: Int) = view.findViewById<TextView>(id)!!.text.toString()
        waitUntil { text(R.id.tv_live_time) == "01:02:03" }
        assertEquals(live.currentAnchorInfo!!.actid,
            (ICoreManagerBase.getEntCore().sent.single().first as AnchorVideo.LiveEndInfoReq).actid)
        assertEquals(listOf("880", "9", "77", "返回"),
            listOf(text(R.id.tv_popularity), text(R.id.tv_fans_count), text(R.id.tv_blue_diamond), text(R.id.tv_back)))
        // Glide keeps its Request in the view's tag, so this shows that a cover load was started.
        assertTrue(view.findViewById<ImageView>(R.id.iv_cover)!!.tag is Request)
        // The end component gets its own live module, not the activity's.
        assertNotSame(YYAnchorLiveViewModule.get(activity), YYAnchorLiveViewModule.get(component))
        view.findViewById<TextView>(R.id.tv_back)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
