/*
 * Drives AR gift stickers for an anchor from channel and gift bus events. Joining a channel
 * reports AR support to the server and loads gift data into the lazily built ARGiftManager.
 * Leaving reports no support and then tears down. A paid-gift broadcast whose type the gift config
 * marks as AR gets a grade from its count and is handed to the manager as a face sticker request.
 * The supportArGift flag gates the server report, so repeated joins or leaves send nothing new.
 */
package com.teldafen.mobile.yyanchor.revenue.argift

import com.duowan.mobile.entlive.events.IGiftClient_onGiftConfigGet_EventArgs
import com.duowan.mobile.entlive.events.IGiftClient_onPaidGiftSendBroadcast_EventArgs
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.android.sniper.api.event.EventBinder
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.yyprotocol.core.Uint32
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.channel.userinterfaceQueue.QueueMessage
import com.yymobile.core.ent.DefaultEntRetryPolicy
import com.yymobile.core.gift.ArGiftCoreImpl
import com.yymobile.core.gift.ArGiftProtocol
import com.yymobile.core.gift.GiftConfigParser
import com.yymobile.core.gift.IArGiftCore
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The implementation of IArGiftCore
 */
@DartsRegister(dependent = IArGiftCore::class)
open class AnchorArGiftCoreImpl : ArGiftCoreImpl(), IArGiftCore {

    companion object {
        const val TAG = "AnchorArGiftCoreImpl"
        /**
         * Maps a gift count to a grade: 1 gives 1, 10 gives 2 and 100 gives 3. Any other count,
         * such as 5, yields -1, and that value is still passed on.
         */
        private fun getGradeFromNum(num: Int): Int {
            return when (num) {
                1 -> 1
                10 -> 2
                100 -> 3
                else -> -1
            }
        }
    }

    /**
     * These subscriptions are cleared in ondispose. clear, unlike dispose, leaves the container
     * usable for the next channel.
     */
    protected val disposables = CompositeDisposable()

    /**
     * Setting a new request disposes the previous one, so at most one support report keeps
     * retrying.
     */
    private val arSupportRequest = SerialDisposable()

    /**
     * Built on first use without synchronization, so it must only be reached from one thread.
     */
    protected val arGiftManager: ARGiftManager by lazy(LazyThreadSafetyMode.NONE) {
        createArGiftManager()
    }

    /**
     * Subclasses override this to supply another manager. By default it is built on the shared
     * NewThreadARQueueManager instance.
     */
    protected open fun createArGiftManager(): ARGiftManager {
        return ARGiftManager(NewThreadARQueueManager.getInstance())
    }

    /**
     * Holds the last reported support state. It starts false, so the first join sends a report,
     * and a leave before any join sends nothing.
     */
    private val supportArGift = AtomicBoolean(false)

    private var mAnchorArGiftCoreImplSniperEventBinder: EventBinder<AnchorArGiftCoreImpl>? = null

    @BusEvent
    open fun onJoinChannelSuccess(busEventArgs: IChannelLinkClient_onJoinChannelSuccess_EventArgs) {
        MLog.info(TAG, "onJoinChannelSuccess")
        // Support is reported before the gift data is loaded.
        modifyAnchorArSupport(true)
        onGiftConfigGet()
    }

    /**
     * The compareAndSet only succeeds when the state really changes. Calling with true twice sends
     * one request, because the second call finds true already set. The request type is 1 for
     * support and 2 for none.
     */
    protected fun modifyAnchorArSupport(isSupport: Boolean) {
        if (supportArGift.compareAndSet(!isSupport, isSupport)) {
            MLog.info(TAG, "modifyArStatus isSupport = $isSupport")
            // retry every 5 seconds until the request succeeds
            val disposable = ICoreManagerBase.getEntCore().sendAsSingle(ArGiftProtocol.PAnchorArClientMobRsp::class.java, ArGiftProtocol.PAnchorArClientMobReq().apply { type = Uint32(if (isSupport) 1 else 2) }, DefaultEntRetryPolicy(5000, Int.MAX_VALUE, 0.0f)).subscribe(Consumer { rsp ->
                MLog.info(TAG, "modifyArStatus rsp = ${rsp.result.toInt()}")
            }, RxUtils.errorConsumer(TAG))
            // Held apart from disposables, so that leaving (ondispose) keeps it retrying; only the
            // request for the next change of state cancels it.
            arSupportRequest.set(disposable)
        }
    }

    @BusEvent
    open fun leaveCurrentChannel(busEventArgs: IChannelLinkClient_leaveCurrentChannel_EventArgs) {
        // The false report is started before teardown. ondispose does not touch arSupportRequest,
        // so this report keeps retrying after the channel is left.
        modifyAnchorArSupport(false)
        ondispose()
    }

    @BusEvent(busType = 1, busName = "plugin_pluginunionlive")
    fun onPaidGiftSendBroadcast(busEventArgs: IGiftClient_onPaidGiftSendBroadcast_EventArgs) {
        // A broadcast without a gift is ignored.
        val gift = busEventArgs.mGift ?: return
        if (GiftConfigParser.getInstance().isArGift(gift.type.toInt())) {
            val vrGiftItem = GiftConfigParser.getInstance().getVrGiftItemByType(gift.type.toInt())
            vrGiftItem?.apply {
                // Counts other than 1, 10 or 100 reach the manager as grade -1.
                val grade = getGradeFromNum(gift.num.toInt())
                val queueMessage = QueueMessage(0, vrGiftItem, grade)
                queueMessage.delay = 0
                // Only an object that is a VRGiftConfigItem reaches the manager, using its type
                // and the message grade.
                val objItem = queueMessage.`object`
                if (objItem is GiftConfigParser.VRGiftConfigItem) {
                    arGiftManager.openFaceStickerWithInfo(objItem.type, queueMessage.grade)
                }
            }
        }
    }

    @BusEvent(busType = 1, busName = "plugin_pluginunionlive")
    open fun onGiftConfigGet(busEventArgs: IGiftClient_onGiftConfigGet_EventArgs) {
        // A config update from the plugin bus reloads the manager's data, just as joining a
        // channel does.
        MLog.info(TAG, "huiping, onGiftConfigGet()")
        onGiftConfigGet()
    }

    /**
     * Shared by the join handler and the config event, so data loading happens in one place.
     */
    protected fun onGiftConfigGet() {
        MLog.info(TAG, "initData")
        arGiftManager.initData()
    }

    override fun ondispose() {
        // The order is: clear the local subscriptions, release the manager, then run the base
        // class teardown.
        disposables.clear()
        arGiftManager.onDispose()
        super.ondispose()
    }

    override fun onEventBind() {
        super.onEventBind()
        // The binder is created once and reused across every bind and unbind cycle.
        if (mAnchorArGiftCoreImplSniperEventBinder == null) {
            mAnchorArGiftCoreImplSniperEventBinder = `AnchorArGiftCoreImpl$$EventBinder`()
        }
        mAnchorArGiftCoreImplSniperEventBinder!!.bindEvent(this)
    }

    override fun onEventUnBind() {
        super.onEventUnBind()
        // Does nothing if no binder was ever created.
        mAnchorArGiftCoreImplSniperEventBinder?.unBindEvent()
    }

}
