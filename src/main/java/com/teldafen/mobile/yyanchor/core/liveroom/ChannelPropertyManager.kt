/*
 * Pushes channel properties for the current channel. Each time channel info is seen, it keeps only
 * the updaters whose shouldUpdate still returns true and sends one SessUpdateChInfoReq holding all
 * their props. Info is seen at onCreate when already in a channel, on info updates, on failed info
 * changes and on mic-queue top changes. Updaters that return false are dropped for the rest of the
 * instance's life, and sends are capped at three per channel. onCreate binds the bus events and
 * onDestroy unbinds them.
 */
package com.teldafen.mobile.yyanchor.core.liveroom

import android.support.annotation.MainThread

import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IChannelLinkClient_updateCurrentChannelInfo_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs
import com.yy.mobile.sdkwrapper.yylive.event.outside.SubChInfoChangeFailEventArgs
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.ChannelInfo
import com.yymobile.core.channel.ChannelState
import com.yyproto.outlet.IProtoMgr
import com.yyproto.outlet.SessRequest.SessUpdateChInfoReq

class ChannelPropertyManager(vararg properties: ChannelPropertyUpdater) : EventCompat {

    private val channelCore: IChannelLinkCore = ICoreManagerBase.getChannelLinkCore()

    /**
     * Send count per (topSid, subSid); entries are never removed, so the cap spans every visit to
     * the same channel for this instance.
     */
    private var retryTime: MutableMap<Pair<Long, Long>, Int> = mutableMapOf()

    /**
     * Only ever shrinks; once it is empty, no request is sent again.
     */
    private var shouldUpdateProperties: List<ChannelPropertyUpdater> = properties.toList()

    private var mChannelPropertyManagerSniperEventBinder: `ChannelPropertyManager$$EventBinder`? = null

    override fun onEventBind() {
        if (mChannelPropertyManagerSniperEventBinder == null) {
            mChannelPropertyManagerSniperEventBinder = `ChannelPropertyManager$$EventBinder`()
        }
        mChannelPropertyManagerSniperEventBinder!!.bindEvent(this)
    }

    override fun onEventUnBind() {
        if (mChannelPropertyManagerSniperEventBinder != null) {
            mChannelPropertyManagerSniperEventBinder!!.unBindEvent()
        }
    }

    fun onCreate() {
        onEventBind()
        // Outside a channel nothing is sent now, and the first update event does the work instead.
        if (channelCore.channelState == ChannelState.In_Channel) {
            val channelInfo = channelCore.currentChannelInfo
            if (channelInfo != null) {
                onUpdateChannelInfo(channelInfo)
            }
        }
    }

    fun onDestroy() {
        onEventUnBind()
    }

    @BusEvent(mainThread = true)
    fun updateCurrentChannelInfo(busEventArgs: IChannelLinkClient_updateCurrentChannelInfo_EventArgs) {
        onUpdateChannelInfo(busEventArgs.channelInfo)
    }

    @BusEvent(mainThread = true)
    fun onUpdateChannelInfoFail(eventArgs: SubChInfoChangeFailEventArgs) {
        // Any code other than 200 re-runs the update with the current info, and that run also
        // counts toward the three-send cap.
        if (eventArgs.resCode != 200) {
            if (channelCore.channelState == ChannelState.In_Channel) {
                MLog.error(TAG, "onUpdateChannelInfoFail updater = ${eventArgs.updateUid}")
                onUpdateChannelInfo(channelCore.currentChannelInfo)
            }
        }
    }

    @BusEvent(mainThread = true)
    fun onUpdateMicQueueInfo(eventArgs: IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs) {
        // Re-checks only when someone other than the logged-in user is now top of the queue.
        if (eventArgs.newTopUid != LoginUtil.getUid()) {
            MLog.info(TAG, "onUpdateMicQueueInfo -> oldTopMicUid = ${eventArgs.oldTopUid}, newTopMicUid = ${eventArgs.newTopUid}")
            onUpdateChannelInfo(channelCore.currentChannelInfo)
        }
    }

    @MainThread
    private fun onUpdateChannelInfo(channelInfo: ChannelInfo) {
        // For example, [ChannelModeUpdater, ForbidUrlUpdater] on a mic-queue channel with a URL
        // flag still off becomes [ForbidUrlUpdater].
        shouldUpdateProperties = shouldUpdateProperties.filter { it.shouldUpdate(channelInfo) }

        MLog.info(TAG, "onUpdateChannelInfo channelInfo = $channelInfo, shouldUpdateProperties = $shouldUpdateProperties")

        if (shouldUpdateProperties.isNotEmpty()) {
            val sid = channelInfo.topSid
            val ssid = channelInfo.subSid
            // At most 3 update attempts per channel
            val cnt = retryTime[sid to ssid] ?: 0
            // For (10, 20), the first call stores 1 and sends, while the fourth call finds 3 and
            // is skipped.
            if (cnt < 3) {
                retryTime[sid to ssid] = cnt + 1
                doUpdateChannelProperty(sid, ssid, shouldUpdateProperties)
            }
        }
    }

    private fun doUpdateChannelProperty(sid: Long, ssid: Long,
                                                updater: List<ChannelPropertyUpdater>) {
        // Every remaining updater writes its props into this single request before it is sent.
        val req = SessUpdateChInfoReq(sid, ssid)
        updater.forEach {
            it.update(req)
        }
        MLog.info(TAG, "send SessUpdateChInfoReq")
        IProtoMgr.instance().sess.sendRequest(req)
    }

    companion object {
        private const val TAG = "ChannelPropertyManager"
    }
}
