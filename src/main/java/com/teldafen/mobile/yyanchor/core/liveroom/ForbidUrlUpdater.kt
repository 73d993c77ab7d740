/*
 * Requests an update while guest or member URL sending is still allowed, writing "1" under
 * property keys 308 and 318.
 */
package com.teldafen.mobile.yyanchor.core.liveroom

import com.yymobile.core.channel.ChannelInfo
import com.yyproto.outlet.SessRequest.SessUpdateChInfoReq

class ForbidUrlUpdater : ChannelPropertyUpdater {
    override fun shouldUpdate(channelInfo: ChannelInfo): Boolean {
        // False only when both flags are already true, which drops this updater.
        return !channelInfo.forbidGuestSendUrl || !channelInfo.forbidMemberSendUrl
    }

    // Switch on both URL-forbidding channel properties
    override fun update(request: SessUpdateChInfoReq) {
        request.setProps(308, "1".toByteArray())
        request.setProps(318, "1".toByteArray())
    }

    override fun toString(): String {
        return "ForbidUrlUpdater"
    }
}
