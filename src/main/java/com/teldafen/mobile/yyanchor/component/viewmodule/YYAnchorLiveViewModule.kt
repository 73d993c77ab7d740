/*
 * Controls an anchor's running live session on top of BaseAnchorLiveViewModule. Construction
 * initialises the video filter core, registers publish results and starts channelPropertyManager,
 * and onCleared undoes that state. Server broadcasts become Flowables of Exception values: pop-up
 * warnings become PopWinException, and abnormal stops for the current act become
 * UnusualStopLiveException. The abnormal-stop path ends the live through onLiveEnd and records the
 * reason. These exceptions travel as ordinary items, so the streams keep running after each one.
 */
package com.teldafen.mobile.yyanchor.component.viewmodule

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import com.teldafen.mobile.yyanchor.core.liveroom.ChannelModeUpdater
import com.teldafen.mobile.yyanchor.core.liveroom.ChannelPropertyManager
import com.teldafen.mobile.yyanchor.core.liveroom.ForbidUrlUpdater
import com.yy.ent.mobile.anchor.startlive.pb.nano.AnchorVideo
import com.yy.mobile.pluginstartlive.BaseAnchorLiveViewModule
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.pluginstartlive.startlivecore.IChannelCore
import com.yy.mobile.pluginstartlive.startlivecore.IVideoFilterCore
import com.yy.mobile.pluginstartlive.startlivecore.getCore
import com.yy.mobile.pluginstartlive.template.Scene
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.media.LiveConfigType

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

open class YYAnchorLiveViewModule : BaseAnchorLiveViewModule() {

    /**
     * Only the abnormal-stop stream sets this, and onCleared resets it to null, so it holds the
     * latest abnormal stop seen by this instance.
     */
    var lastUnusualStopLiveReason: UnusualStopLiveException? = null
        private set

    /**
     * Its lifetime matches the view model's: onCreate runs in init and onDestroy runs in
     * onCleared.
     */
    private val channelPropertyManager = ChannelPropertyManager(ChannelModeUpdater(), ForbidUrlUpdater())

    init {
        // Skipped when the filter core is unavailable. The rest of init still runs.
        ICoreManagerBase.getCore(IVideoFilterCore::class.java)?.init()
        registerPublishResult()
        channelPropertyManager.onCreate()
    }

    /**
     * Errors are logged and end the live on the main thread. doOnError still passes the error on,
     * so subscribers receive it as well.
     */
    override fun registerKickEvent(): Observable<Any> {
        return super.registerKickEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(object: Consumer<Throwable> {
                override fun accept(it: Throwable) {
                    MLog.error(TAG, "getKickEvent, $it")
                    onLiveEnd()
                }
            })
    }

    /**
     * Stops the stream through the anchor core, when present, then moves the scene to LiveEnd and
     * resets the behaviour to Normal.
     */
    override fun onLiveEnd(leaveAuthChannel: Boolean) {
        getCore(IAnchorLiveCore::class.java)?.stopLive(leaveAuthChannel)
        scene.value = Scene.LiveEnd
        curBehave.value = LiveConfigType.Normal
    }

    /**
     * Each broadcast maps to one PopWinException that carries the server's code and message.
     */
    open fun registerWarnMsg(): Flowable<Exception> {
        return ICoreManagerBase.getEntCore().registerBroadcast(AnchorVideo.PopWinNotify::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .map(object : Function<AnchorVideo.PopWinNotify, Exception> {
                override fun apply(t: AnchorVideo.PopWinNotify): Exception {
                    MLog.info(TAG, "popWinNotify: $t")
                    return PopWinException(t.code, t.msg)
                }
            })
    }

    open fun registerLiveUnusualStop(): Flowable<Exception> {
        return ICoreManagerBase.getEntCore().registerBroadcast(AnchorVideo.StopLivingRsp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .filter(object : Predicate<AnchorVideo.StopLivingRsp> {
                override fun test(t: AnchorVideo.StopLivingRsp): Boolean {
                    val expectActId = getCore(IAnchorLiveCore::class.java)?.currentAnchorInfo?.actid
                    MLog.info(TAG,
                        "registerLiveEnd result:${t.result}, reason:${t.reason}, actid:${t.actid}, expectActId = $expectActId"
                    )
                    // Keeps only failed stops for the current act. With expectActId 42, a response
                    // with actid 42 and result 3 passes, while result 0 or actid 7 is dropped.
                    return t.actid == expectActId && t.result != 0
                }
            })
            .map(object : Function<AnchorVideo.StopLivingRsp, Exception> {
                override fun apply(t: AnchorVideo.StopLivingRsp): Exception {
                    // The live is ended before the exception is emitted, so subscribers already
                    // see the LiveEnd scene.
                    onLiveEnd()
                    val exception = UnusualStopLiveException(t.result, t.reason)
                    lastUnusualStopLiveReason = exception
                    return exception
                }
            })
    }

    override fun onCleared() {
        lastUnusualStopLiveReason = null
        // Drops the anchor info and leaves the channel when the owner is cleared, before the base
        // class cleans up.
        getCore(IAnchorLiveCore::class.java)?.currentAnchorInfo = null
        getCore(IChannelCore::class.java)?.leaveChannel()
        channelPropertyManager.onDestroy()
        super.onCleared()
    }

    class PopWinException(val code: String, val msg: String) : RuntimeException(msg)

    /**
     * result holds the StopLivingRsp result code and can be compared with the constants below.
     */
    class UnusualStopLiveException(val result: Int, val reason :String): RuntimeException(reason) {
        companion object {
            //标题复审不通过
            const val ILLEGAL_TITLE: Int = 3
            //封面复审不通过
            const val ILLEGAL_COVER: Int = 4
        }
    }

    companion object {
        fun get(context: Any): YYAnchorLiveViewModule? {
            // A Fragment and its FragmentActivity get separate instances; anything else gives null.
            return when (context) {
                is Fragment -> ViewModelProviders.of(context).get(YYAnchorLiveViewModule::class.java)
                is FragmentActivity -> ViewModelProviders.of(context).get(YYAnchorLiveViewModule::class.java)
                else -> null
            }
        }
    }
}
