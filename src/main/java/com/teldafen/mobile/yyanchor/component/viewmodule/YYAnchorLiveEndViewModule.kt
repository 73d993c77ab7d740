/*
 * Fetches the ended live's figures for the end screen. requestLiveEndData sends a LiveEndInfoReq
 * and posts the reply to liveEndData. onCleared clears the pending subscriptions, so no reply is
 * posted once the ViewModel is gone.
 */
package com.teldafen.mobile.yyanchor.component.viewmodule

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.support.v4.app.FragmentActivity

import com.yy.ent.mobile.anchor.startlive.pb.nano.AnchorVideo
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.pluginstartlive.startlivecore.getCore
import com.yy.mobile.util.RxUtils
import com.yymobile.core.ICoreManagerBase

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

open class YYAnchorLiveEndViewModule : ViewModel() {

    companion object {
        private const val TAG = "YYAnchorLiveEndViewModule"
    }

    val liveEndData: MutableLiveData<YYAnchorLiveEndData> by lazy { MutableLiveData<YYAnchorLiveEndData>() }

    private val disposables = CompositeDisposable()

    /**
     * Asks the server for the figures of the live that ended and posts them to liveEndData.
     */
    open fun requestLiveEndData(activity: FragmentActivity) {
        // Falls back to actid 0 when the live core or its current anchor info is missing.
        val actid = getCore(IAnchorLiveCore::class.java)?.currentAnchorInfo?.actid ?: 0
        disposables.add(ICoreManagerBase.getEntCore()
            .sendAsSingle(AnchorVideo.LiveEndInfoRsp::class.java, AnchorVideo.LiveEndInfoReq(actid))
            .subscribe(Consumer {
                // postValue is used because the reply may come off the main thread; a failed
                // request goes to RxUtils.errorConsumer and posts nothing.
                liveEndData.postValue(YYAnchorLiveEndData(it.cover, it.liveTime, it.onlineCount, it.fansCount, it.blueDiamondCount))
            }, RxUtils.errorConsumer(TAG)))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
