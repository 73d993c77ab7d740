// Stands in for the host's channel data.
package com.yymobile.core.channel

class ChannelInfo(
    var topSid: Long = 0, var subSid: Long = 0, var channelMode: ChannelMode = ChannelMode.Free_Mode,
    var forbidGuestSendUrl: Boolean = false, var forbidMemberSendUrl: Boolean = false
) {
    enum class ChannelMode { Free_Mode, MicQueue_Mode }
}

enum class ChannelState { No_Channel, In_Channel }

class AdminInfo(val admin: Long, val role: Int, val userName: String?)
