/*
 * ChannelTest shows that an updater whose shouldUpdate fails is dropped and stays dropped for
 * later channels.
 */
package com.teldafen.mobile.yyanchor.core.liveroom

import com.yymobile.core.channel.ChannelInfo
import com.yyproto.outlet.SessRequest.SessUpdateChInfoReq

/**
 * One channel property that ChannelPropertyManager keeps up to date: shouldUpdate tells whether the
 * channel still needs it, and update writes it into the request.
 */
interface ChannelPropertyUpdater {
    fun shouldUpdate(channelInfo: ChannelInfo): Boolean

    fun update(request: SessUpdateChInfoReq)
}
