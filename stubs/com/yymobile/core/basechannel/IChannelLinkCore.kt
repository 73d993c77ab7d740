// Stands in for the host's channel link: the channel state and info the host sets, and the mic
// requests it was asked for.
package com.yymobile.core.basechannel

import com.yymobile.core.channel.ChannelInfo
import com.yymobile.core.channel.ChannelState

class IChannelLinkCore {
    var channelState = ChannelState.No_Channel
    var currentChannelInfo = ChannelInfo()
    var micJoined = false
    var micMuted = false

    fun sessMicJoinReq() {
        micJoined = true
    }

    fun sessMicMuteReq(mute: Boolean) {
        micMuted = mute
    }
}
