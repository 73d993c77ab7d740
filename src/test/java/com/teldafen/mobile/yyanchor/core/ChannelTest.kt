/*
 * Tests how the live session keeps channel properties in sync through SessUpdateChInfoReq: when it
 * resends or drops them, the mic-queue join, and the toasts and public-screen notices for text
 * bans and admin changes. Requests are read from IProtoMgr's session list, and sent() formats each
 * as top/sub followed by its properties.
 */
package com.teldafen.mobile.yyanchor.core

import android.support.v4.app.FragmentActivity
import com.teldafen.mobile.yyanchor.HostTest
import com.teldafen.mobile.yyanchor.component.viewmodule.YYAnchorLiveViewModule
import com.yy.mobile.RxBus
import com.yy.mobile.liveapi.chatemotion.uicore.IChatEmotionCore
import com.yy.mobile.plugin.main.events.IChannelLinkClient_updateCurrentChannelInfo_EventArgs as InfoArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs as MicArgs
import com.yy.mobile.plugin.main.events.IUserClient_onRequestBasicUserInfo_EventArgs
import com.yy.mobile.plugin.main.events.IUserClient_onRequestDetailUserInfo_EventArgs
import com.yy.mobile.sdkwrapper.yylive.event.outside.SubChInfoChangeFailEventArgs as FailArgs
import com.yy.mobile.ui.chatemotion.ForbidTextCore
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.AdminInfo
import com.yymobile.core.channel.ChannelInfo
import com.yymobile.core.channel.ChannelInfo.ChannelMode.MicQueue_Mode
import com.yymobile.core.channel.ChannelState
import com.yymobile.core.role.RoleModuleCore
import com.yymobile.core.user.IUserCore
import com.yymobile.core.user.UserInfo
import com.yyproto.outlet.IProtoMgr
import com.yyproto.outlet.SessRequest.SessUpdateChInfoReq
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class ChannelTest : HostTest() {
    private val reqs = IProtoMgr.instance().sess.requests
    private val link get() = core(IChannelLinkCore::class.java)
    private val users get() = core(IUserCore::class.java)
    private val notices get() = core(IChatEmotionCore::class.java).notices
    /**
     * Built for each test but only set up by live() or by the tests that need a created activity.
     */
    private val ctl = Robolectric.buildActivity(FragmentActivity::class.java)
    private val act get() = ctl.get()

    private fun post(e: Any) = RxBus.getDefault().post(e)
    private fun sent() = reqs.map { it as SessUpdateChInfoReq }.map { "${it.topSid}/${it.subSid} " + it.props.map { (k, v) -> "$k=${String(v)}" } }
    /**
     * Clears earlier requests and sets the channel before the session module is made, because
     * making it sends the first update.
     */
    private fun live(state: ChannelState, info: ChannelInfo = ChannelInfo(1, 2)) {
        reqs.clear(); link.channelState = state; link.currentChannelInfo = info
        YYAnchorLiveViewModule.get(ctl.setup().get())
    }
    /**
     * Bans or lifts in channel 1/2. admin is the operator, and its uid decides whether a toast
     * shows.
     */
    private fun ban(uid: Long, admin: Long, on: Boolean) {
        link.currentChannelInfo = ChannelInfo(1, 2)
        core(ForbidTextCore::class.java).onDisableTextBroadcast(act, 1, 2, uid, 0, admin, on)
    }
    private fun role(uid: Long, info: AdminInfo, up: Boolean = true) = core(RoleModuleCore::class.java).onChannelRolesChange(act, uid, info, up)

    @Test
    fun liveSessionInChannelSendsMicStyleAndUrlBans() {
        live(ChannelState.In_Channel)
        // In a channel whose URL flags are off, all three updaters apply and a single request goes
        // out.
        assertEquals(listOf("1/2 [275=2, 308=1, 318=1]"), sent())
    }

    @Test
    fun resendsOnFailureOrForeignMicTopAtMostThreeTimesPerChannelUntilCleared() {
        live(ChannelState.In_Channel)
        // FailArgs(200, 5) and MicArgs(5, UID) send nothing. Of the next four triggers only two
        // are sent, which brings channel 1/2 to three requests.
        post(FailArgs(200, 5)); post(MicArgs(5, UID))
        assertEquals(1, reqs.size)
        post(FailArgs(500, 5)); post(MicArgs(UID, 5)); post(FailArgs(500, 5)); post(MicArgs(UID, 6))
        assertEquals(3, reqs.size)
        // A new subchannel starts its count again and gets a fourth request.
        post(InfoArgs(ChannelInfo(1, 3)))
        assertEquals("1/3 [275=2, 308=1, 318=1]", sent()[3])
        // Outside a channel a failure sends nothing, and once the activity is destroyed neither
        // info nor mic events send anything.
        link.channelState = ChannelState.No_Channel; link.currentChannelInfo = ChannelInfo(1, 4)
        post(FailArgs(500, 5))
        ctl.destroy()
        post(InfoArgs(ChannelInfo(1, 5))); post(MicArgs(UID, 5))
        assertEquals(4, reqs.size)
    }

    @Test
    fun droppedUpdatersStayDroppedAndMicQueueJoinsMutedMicLater() {
        live(ChannelState.No_Channel)
        assertEquals(0, reqs.size)
        // Each forbid flag drops one updater. With both flags set only 275 remains, and 1/3 with
        // member URLs allowed still sends only 275, because a dropped updater is not brought back.
        post(InfoArgs(ChannelInfo(1, 2, forbidGuestSendUrl = true, forbidMemberSendUrl = true)))
        post(InfoArgs(ChannelInfo(1, 3, forbidGuestSendUrl = true)))
        assertEquals(listOf("1/2 [275=2]", "1/3 [275=2]"), sent())
        // MicQueue_Mode drops the last updater, so later channels send nothing; the mic is joined
        // later, and muted.
        post(InfoArgs(ChannelInfo(1, 4, MicQueue_Mode)))
        post(InfoArgs(ChannelInfo(1, 5)))
        assertEquals(2, reqs.size)
        assertFalse(link.micJoined)
        waitUntil { link.micJoined && link.micMuted }
    }

    @Test
    fun textBanToastsAdminAndNoticesCachedName() {
        users.cache[7] = UserInfo(7, "Ann")
        // The operator is the signed-in UID, so the admin sees a toast; the notice uses the cached
        // name.
        ban(7, UID, true)
        assertEquals("TA已被禁止公屏发言", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Ann 被禁言了"), notices)
    }

    @Test
    fun textBanToastOnlyForSignedInAdminAndLiftSendsNoNotice() {
        ban(7, UID, false)
        assertEquals("TA已被允许公屏发言", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset(); users.cache[7] = UserInfo(7, "Ann")
        // With another operator there is no toast; lifting a ban sends no notice, but banning
        // does.
        ban(7, 5, false); ban(7, 5, true)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Ann 被禁言了"), notices)
    }

    @Test
    fun textBanWithoutCacheNoticesNameOfItsOwnReply() {
        users.knownUsers[8] = UserInfo(8, "Bob")
        // With no cached name, the notice waits for its own user-info reply and names Bob,
        // ignoring the posted reply that carries Eve.
        ban(8, 5, true)
        post(IUserClient_onRequestBasicUserInfo_EventArgs(Any(), listOf(UserInfo(8, "Eve"))))
        assertEquals(0, notices.size)
        waitUntil { notices.isNotEmpty() }
        assertEquals(listOf("Bob 被禁言了"), notices)
    }

    @Test
    fun promotionToastsAdminAndNoticesRoleName() {
        ctl.setup()
        role(7, AdminInfo(UID, 200, "Ann"))
        assertEquals("TA已被设为管理员", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("恭喜 Ann 成为频道管理"), notices)
    }

    @Test
    fun promotionNameFallsBackToCacheThenDetailReplyForThatUid() {
        ctl.setup()
        users.cache[7] = UserInfo(7, "Cat"); users.knownUsers[8] = UserInfo(8, "Dan")
        // A null name uses the cache (Cat). A blank name with no cache entry waits for the detail
        // reply for uid 8 (Dan), so the reply posted for uid 9 is ignored. Operator 5 gets no
        // toast.
        role(7, AdminInfo(5, 150, null))
        role(8, AdminInfo(5, 150, " "))
        post(IUserClient_onRequestDetailUserInfo_EventArgs(9, UserInfo(9, "Eve")))
        waitUntil { notices.size == 2 }
        assertEquals(listOf("恭喜 Cat 成为频道管理", "恭喜 Dan 成为频道管理"), notices)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noPromotionNoticeForDemotionNoUidLowRoleOrFinishingActivity() {
        ctl.setup()
        // Role 149 counts as a demotion and only toasts. An up flag of false, uid 0 and a
        // finishing activity each give no notice.
        role(7, AdminInfo(UID, 149, "Ann"))
        assertEquals("TA已被撤销管理员", ShadowToast.getTextOfLatestToast())
        role(7, AdminInfo(5, 300, "Ann"), false); role(0, AdminInfo(5, 300, "Ann"))
        act.finish(); role(7, AdminInfo(5, 300, "Ann"))
        assertEquals(0, notices.size)
    }
}
