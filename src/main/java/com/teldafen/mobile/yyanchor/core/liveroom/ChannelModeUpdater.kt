/*
 * Keeps the channel-mode property in the update set only while the channel is not in mic-queue
 * mode. Once the channel is in that mode, the updater reports false and schedules the anchor to
 * join the mic queue muted.
 */
package com.teldafen.mobile.yyanchor.core.liveroom

import android.annotation.SuppressLint

import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.channel.ChannelInfo
import com.yyproto.outlet.SDKParam
import com.yyproto.outlet.SessRequest.SessUpdateChInfoReq

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class ChannelModeUpdater : ChannelPropertyUpdater {
    override fun shouldUpdate(channelInfo: ChannelInfo): Boolean {
        val isMicQueue = channelInfo.channelMode == ChannelInfo.ChannelMode.MicQueue_Mode
        MLog.info("ChannelModeUpdater", "shouldUpdate() -> isMicQueue = $isMicQueue")
        // Returning false makes ChannelPropertyManager filter this updater out, so the join is
        // scheduled only on the first mic-queue check it sees.
        if (isMicQueue) {
            prepareJoinMic()
        }
        return !isMicQueue
    }

    // After a short delay, join the mic queue and mute the mic
    @SuppressLint("CheckResult")
    private fun prepareJoinMic() {
        // The timer emits once after two seconds and the calls then run on the main thread; the
        // Disposable is not kept, hence the CheckResult suppression.
        Single.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    MLog.info("ChannelModeUpdater", "prepareJoinMic()")
                    ICoreManagerBase.getChannelLinkCore().sessMicJoinReq()
                    ICoreManagerBase.getChannelLinkCore().sessMicMuteReq(true)
                })
    }

    override fun update(request: SessUpdateChInfoReq) {
        // Writes the MIC_STYLE enum's toString text as bytes under property key 275.
        request.setProps(275, SDKParam.SessChannelStyle.MIC_STYLE.toString().toByteArray())
    }

    override fun toString(): String {
        return "ChannelModeUpdater"
    }
}
