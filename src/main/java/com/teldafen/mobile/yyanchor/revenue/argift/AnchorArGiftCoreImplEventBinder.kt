/*
 * Connects AnchorArGiftCoreImpl to event buses. bindEvent subscribes to channel join and leave
 * events on the default RxBus, and to gift broadcast and gift config events on the bus named
 * "plugin_pluginunionlive". The subscriptions feed mProjectConsumer and mPluginConsumer. The two
 * consume methods check each event's type and call the matching handler on the target. The invoke
 * flag allows binding only once and allows dispatch only while it is set.
 */
package com.teldafen.mobile.yyanchor.revenue.argift

import com.duowan.mobile.entlive.events.IGiftClient_onGiftConfigGet_EventArgs
import com.duowan.mobile.entlive.events.IGiftClient_onPaidGiftSendBroadcast_EventArgs
import com.yy.android.sniper.api.event.EventApi
import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs

open class `AnchorArGiftCoreImpl$$EventBinder` : EventProxy<AnchorArGiftCoreImpl>() {

    override fun bindEvent(target: AnchorArGiftCoreImpl) {
        // A second bindEvent call is ignored, and it does not replace the target.
        if (invoke.compareAndSet(false, true)) {
            this.target = target
            mSniperDisposableList.add(RxBus.getDefault().register(IChannelLinkClient_onJoinChannelSuccess_EventArgs::class.java, true).subscribe(mProjectConsumer))
            mSniperDisposableList.add(RxBus.getDefault().register(IChannelLinkClient_leaveCurrentChannel_EventArgs::class.java, true).subscribe(mProjectConsumer))
            // If the plugin bus is missing or is not an RxBus, gift events are simply never
            // subscribed.
            if (EventApi.getPluginBus("plugin_pluginunionlive") != null && EventApi.getPluginBus("plugin_pluginunionlive") is RxBus) {
                mSniperDisposableList.add((EventApi.getPluginBus("plugin_pluginunionlive") as RxBus).register(IGiftClient_onPaidGiftSendBroadcast_EventArgs::class.java, true).subscribe(mPluginConsumer))
            }
            if (EventApi.getPluginBus("plugin_pluginunionlive") != null && EventApi.getPluginBus("plugin_pluginunionlive") is RxBus) {
                mSniperDisposableList.add((EventApi.getPluginBus("plugin_pluginunionlive") as RxBus).register(IGiftClient_onGiftConfigGet_EventArgs::class.java, true).subscribe(mPluginConsumer))
            }
        }
    }


    /**
     * Does nothing unless bound. An event matching neither type is dropped.
     */
    open fun projectEventConsume(event: Any?) {
        if (invoke.get()) {
            if (event is IChannelLinkClient_onJoinChannelSuccess_EventArgs) {
                (target as AnchorArGiftCoreImpl).onJoinChannelSuccess(event)
            }
            if (event is IChannelLinkClient_leaveCurrentChannel_EventArgs) {
                (target as AnchorArGiftCoreImpl).leaveCurrentChannel(event)
            }
        }
    }

    /**
     * Has the same rules as projectEventConsume, but covers the two gift events.
     */
    open fun pluginEventConsume(event: Any?) {
        if (invoke.get()) {
            if (event is IGiftClient_onPaidGiftSendBroadcast_EventArgs) {
                (target as AnchorArGiftCoreImpl).onPaidGiftSendBroadcast(event)
            }
            if (event is IGiftClient_onGiftConfigGet_EventArgs) {
                (target as AnchorArGiftCoreImpl).onGiftConfigGet(event)
            }
        }
    }

}
