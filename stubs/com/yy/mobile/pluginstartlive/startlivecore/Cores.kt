// Stands in for the host's start-live cores, held by the registry: the anchor's live (a new actid a
// start, the linked stream, stop, and the kick events), leaving the channel, the video filter (absent
// unless the host adds it) and the live view module in use.
package com.yy.mobile.pluginstartlive.startlivecore

import android.support.v4.app.FragmentActivity
import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.pluginstartlive.BaseAnchorLiveViewModule
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.channel.ChannelState
import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

fun <T> getCore(type: Class<T>): T? = ICoreManagerBase.getCore(type)

class IAnchorLiveCore {
    class AnchorInfo(val actid: Long)

    var currentAnchorInfo: AnchorInfo? = null
    var living = false
    var linkedStream: Any? = null
    var stoppedLeavingAuthChannel: Boolean? = null
    val kickEvent: PublishSubject<Any> = PublishSubject.create()
    private var lastActid = 0L

    fun startLive(activity: FragmentActivity): Completable = Completable.fromAction {
        currentAnchorInfo = AnchorInfo(++lastActid)
        living = true
    }

    fun beginVideoLink(stream: Any): Completable = Completable.fromAction { linkedStream = stream }

    fun stopLive(leaveAuthChannel: Boolean) {
        living = false
        stoppedLeavingAuthChannel = leaveAuthChannel
    }
}

class IChannelCore {
    fun leaveChannel() {
        ICoreManagerBase.getChannelLinkCore().channelState = ChannelState.No_Channel
        RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs())
    }
}

class IVideoFilterCore {
    var initialized = false

    fun init() {
        initialized = true
    }
}

class IAnchorLiveViewModuleCore {
    private var module: BaseAnchorLiveViewModule? = null

    fun getAnchorLiveViewModule() = module

    fun setAnchorLiveViewModule(value: BaseAnchorLiveViewModule?) {
        module = value
    }
}
