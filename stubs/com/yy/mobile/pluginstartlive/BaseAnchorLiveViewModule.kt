// Stands in for the host's live view module: once created it is the live view module in use
// (IAnchorLiveViewModuleCore). Kick events come from the host's live core (an error when the anchor is
// kicked); the host's exit asks each exit interceptor. No media SDK reports publish results here.
package com.yy.mobile.pluginstartlive

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.view.View
import com.yy.mobile.pluginstartlive.exitinterceptor.ExitInterceptor
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveViewModuleCore
import com.yy.mobile.pluginstartlive.startlivecore.getCore
import com.yy.mobile.pluginstartlive.template.Scene
import com.yymobile.core.media.LiveConfigType
import io.reactivex.Observable
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseAnchorLiveViewModule : ViewModel() {
    val TAG: String = javaClass.simpleName
    val scene = MutableLiveData<Scene>()
    val curBehave = MutableLiveData<LiveConfigType>()
    val backgroundView = MutableLiveData<View>()
    val mExitInterceptors: MutableList<ExitInterceptor> = CopyOnWriteArrayList()

    init {
        getCore(IAnchorLiveViewModuleCore::class.java)?.setAnchorLiveViewModule(this)
    }

    open fun registerKickEvent(): Observable<Any> = getCore(IAnchorLiveCore::class.java)!!.kickEvent.hide()

    abstract fun onLiveEnd(leaveAuthChannel: Boolean = true)

    fun registerPublishResult() {
    }

    /** Host side: the anchor asks to leave; false when an exit interceptor stops it. */
    fun exit(): Boolean = mExitInterceptors.none { it.intercept() }

    override fun onCleared() {
        val core = getCore(IAnchorLiveViewModuleCore::class.java)
        if (core?.getAnchorLiveViewModule() === this) core.setAnchorLiveViewModule(null)
    }
}
