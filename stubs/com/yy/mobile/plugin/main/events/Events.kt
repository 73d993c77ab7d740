// Stands in for the host's bus events that the plug-in hears.
package com.yy.mobile.plugin.main.events

import com.yymobile.core.channel.ChannelInfo
import com.yymobile.core.user.UserInfo

class IChannelLinkClient_onJoinChannelSuccess_EventArgs

class IChannelLinkClient_leaveCurrentChannel_EventArgs

class IChannelLinkClient_updateCurrentChannelInfo_EventArgs(val channelInfo: ChannelInfo)

class IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs(val oldTopUid: Long, val newTopUid: Long)

class IUserClient_onRequestBasicUserInfo_EventArgs(val context: Any, val userInfoList: List<UserInfo>)

class IUserClient_onRequestDetailUserInfo_EventArgs(val userId: Long, val info: UserInfo)
