/*
 * Reacts to public-screen mute broadcasts in an anchor channel. It confirms the change with a
 * toast to the admin who made it and, for mutes, posts "<nickname> 被禁言了" to the public screen. The
 * nickname comes from the user core's cache when the user is there. Otherwise a basic-info request
 * is issued, and the notice is posted when the matching reply event arrives on RxBus.
 */
package com.teldafen.mobile.yyanchor.core.chat

import android.content.Context

import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.liveapi.chatemotion.uicore.IChatEmotionCore
import com.yy.mobile.plugin.main.events.IUserClient_onRequestBasicUserInfo_EventArgs
import com.yy.mobile.ui.chatemotion.ForbidTextCore
import com.yy.mobile.ui.utils.SingleToastUtil
import com.yy.mobile.util.RxUtils
import com.yymobile.core.CoreFactory
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.user.IUserCore

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

@DartsRegister(dependent = ForbidTextCore::class)
class AnchorForbidTextCoreImpl : ForbidTextCore {

    override fun onDisableText(context: Context, topSid: Long, subSid: Long, uid: Long, disableText: Boolean) {
    }

    /**
     * The toast goes only to the admin who made the change, and only for the current channel. The
     * public-screen notice is sent for every disable broadcast and never on re-enable.
     */
    override fun onDisableTextBroadcast(context: Context, topSid: Long, subSid: Long, uid: Long, type: Int, admin: Long, disableText: Boolean) {
        // Both topSid and subSid must match the current channel. A broadcast for another
        // subchannel of the same top channel therefore shows no toast, even to the admin who
        // caused it.
        val channel = ICoreManagerBase.getChannelLinkCore().currentChannelInfo
        if (admin == LoginUtil.getUid() && topSid == channel.topSid && subSid == channel.subSid) {
            if (disableText) {
                SingleToastUtil.showToast("TA已被禁止公屏发言")
            } else {
                SingleToastUtil.showToast("TA已被允许公屏发言")
            }
        }
        if (disableText) {
            // The cache is tried first so that a known user's notice is sent at once, without a
            // network round trip.
            val userCore = CoreFactory.getCore(IUserCore::class.java)
            val cacheUserInfo = userCore.getCacheUserInfoByUid(uid)
            if (cacheUserInfo != null) {
                ICoreManagerBase.getCore(IChatEmotionCore::class.java)
                        .sendNoticeToFair(
                                cacheUserInfo.nickName + " 被禁言了")
            } else {
                // If the request returns null there is no context to match replies against, so no
                // notice is sent for this user. firstElement takes a single matching event and
                // then completes, which ends the subscription after one reply. observeOn moves the
                // notice onto the main thread, since the event may arrive on another thread.
                userCore.requestBasicUserInfo(listOf(uid), true)?.let { ctx ->
                            // 只处理本次请求返回的用户信息
                            RxBus.getDefault()
                                    .register(IUserClient_onRequestBasicUserInfo_EventArgs::class.java)
                                    .filter { it.context == ctx }
                                    .firstElement()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer {
                                        // Only the first entry is used, because the request asked
                                        // for one uid. An empty reply list sends no notice. Errors
                                        // go to the tagged error consumer instead of being thrown.
                                        it.userInfoList.getOrNull(0)?.let {
                                            ICoreManagerBase.getCore(IChatEmotionCore::class.java)
                                                    .sendNoticeToFair(
                                                            it.nickName + " 被禁言了")
                                        }
                                    }, RxUtils.errorConsumer("AnchorForbidTextCoreImpl"))
                        }
            }
        }
    }

    override fun onDisableAllText(context: Context, topSid: Long, subSid: Long, uid: Long, disableAllText: Boolean) {
    }
}
