/*
 * Wires ChannelPropertyManager to RxBus. bindEvent stores the target and subscribes the three
 * channel event types with the shared consumer, keeping each Disposable in the proxy's list.
 * projectEventConsume forwards an event to the manager method for its type. The invoke flag both
 * blocks a second binding and gates dispatch.
 */
package com.teldafen.mobile.yyanchor.core.liveroom

import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IChannelLinkClient_updateCurrentChannelInfo_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs
import com.yy.mobile.sdkwrapper.yylive.event.outside.SubChInfoChangeFailEventArgs

open class `ChannelPropertyManager$$EventBinder` : EventProxy<ChannelPropertyManager>() {
    override fun bindEvent(target: ChannelPropertyManager) {
        // Only the call that flips invoke from false to true subscribes; a later call, even with
        // another target, changes nothing.
        if (invoke.compareAndSet(false, true)) {
            this.target = target
            mSniperDisposableList.add(
                RxBus.getDefault()
                    .register(IChannelLinkClient_updateCurrentChannelInfo_EventArgs::class.java, true)
                    .subscribe(mProjectConsumer)
            )
            mSniperDisposableList.add(
                RxBus.getDefault()
                    .register(SubChInfoChangeFailEventArgs::class.java, true)
                    .subscribe(mProjectConsumer)
            )
            mSniperDisposableList.add(
                RxBus.getDefault()
                    .register(IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs::class.java, true)
                    .subscribe(mProjectConsumer)
            )
        }
    }

    fun projectEventConsume(event: Any?) {
        // Events seen while invoke is false are ignored.
        if (invoke.get()) {
            // Each check is independent, so an event is forwarded to every handler whose type it
            // matches.
            if (event is IChannelLinkClient_updateCurrentChannelInfo_EventArgs) {
                (target as ChannelPropertyManager).updateCurrentChannelInfo(event)
            }
            if (event is SubChInfoChangeFailEventArgs) {
                (target as ChannelPropertyManager).onUpdateChannelInfoFail(event)
            }
            if (event is IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs) {
                (target as ChannelPropertyManager).onUpdateMicQueueInfo(event)
            }
        }
    }
}
