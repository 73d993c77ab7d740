/*
 * Singleton that switches the anchor's live view into and out of cross-channel co-streaming. It
 * also keeps one ExitInterceptor attached to the live view module while that session lasts.
 * startTransChannel posts the CrossLianMai behaviour and a full-screen black background,
 * optionally registers the interceptor, then asks the shared TransLianmaiHelper to start.
 * endTransChannel posts Normal and a null background, detaches the interceptor and stops the
 * helper. The inteceptor field lets unregistration remove exactly the object that was added.
 */
package com.teldafen.mobile.yyanchor.core.lianmai

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup

import com.yy.mobile.config.BasicConfig
import com.yy.mobile.pluginstartlive.BaseAnchorLiveViewModule
import com.yy.mobile.pluginstartlive.exitinterceptor.ExitInterceptor
import com.yy.mobile.pluginstartlive.lianmai.crosschannel.TransLianmaiHelper
import com.yy.mobile.pluginstartlive.lianmai.crosschannel.TransferParams
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveViewModuleCore
import com.yy.mobile.uniondif.LiveKitAppidManager
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.media.LiveConfigType

object YYAnchorLianmaiHelper {

    const val TAG = "YYAnchorLianmaiHelper"

    /**
     * One helper exists for the process lifetime and is created on first use. Start, stop and
     * isInTransChannel therefore all see the same session state.
     */
    private val transLianMaiHelper by lazy { TransLianmaiHelper() }

    /**
     * Only the most recently registered interceptor is remembered, and that is the one
     * unregistLianmaiInterceptor removes.
     */
    var inteceptor: ExitInterceptor? = null

    fun startTransChannel(targetUid: Long, targetSid: Long, targetSsid: Long, lianmaiType: Int, interceptor: ExitInterceptor? = null) {
        MLog.info(TAG, "startTransChannel: targetUid = $targetUid, targetSid = $targetSid, targetSsid = $targetSsid, lianmaiType = $lianmaiType")
        // The core or its view module may be absent. Every use below is null-safe, so the UI
        // updates are then skipped while the transfer still starts.
        val anchorLiveViewModule: BaseAnchorLiveViewModule? = ICoreManagerBase.getCore(IAnchorLiveViewModuleCore::class.java)?.getAnchorLiveViewModule()
        anchorLiveViewModule?.curBehave?.postValue(LiveConfigType.CrossLianMai)
        // The background View is built with the application context and fills its parent with
        // black.
        anchorLiveViewModule?.backgroundView?.postValue(View(BasicConfig.getInstance().appContext).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            background = ColorDrawable(Color.BLACK)
        })
        if (interceptor != null) {
            registeLianmaiInterceptor(interceptor)
        }

        transLianMaiHelper.startTransLianmai(TransferParams(targetUid, LiveKitAppidManager.getLiveKitAppid(), targetSid, targetSsid, -1), lianmaiType)
    }

    fun endTransChannel() {
        MLog.info(TAG, "exitTransChannelLianMai")
        val anchorLiveViewModule: BaseAnchorLiveViewModule? = ICoreManagerBase.getCore(IAnchorLiveViewModuleCore::class.java)?.getAnchorLiveViewModule()
        anchorLiveViewModule?.curBehave?.postValue(LiveConfigType.Normal)
        anchorLiveViewModule?.backgroundView?.postValue(null)
        // The interceptor is removed before the transfer stops, undoing startTransChannel's steps
        // in reverse order.
        unregistLianmaiInterceptor()
        transLianMaiHelper.stopTransLianmai()
    }

    fun registeLianmaiInterceptor(interceptor: ExitInterceptor){
        inteceptor = interceptor
        val anchorLiveViewModule: BaseAnchorLiveViewModule? = ICoreManagerBase.getCore(IAnchorLiveViewModuleCore::class.java)?.getAnchorLiveViewModule()
        MLog.info(TAG,"registeLianmaiInterceptor: before =  ${anchorLiveViewModule?.mExitInterceptors}, value = $inteceptor")
        // If the module is unavailable, the field is still set. A later unregister then finds
        // nothing to remove but still clears it.
        inteceptor?.let{ anchorLiveViewModule?.mExitInterceptors?.add(it) }
        MLog.info(TAG,"registeLianmaiInterceptor: after =  ${anchorLiveViewModule?.mExitInterceptors}, value = $inteceptor")
    }

    fun unregistLianmaiInterceptor(){
        val anchorLiveViewModule: BaseAnchorLiveViewModule? = ICoreManagerBase.getCore(IAnchorLiveViewModuleCore::class.java)?.getAnchorLiveViewModule()
        MLog.info(TAG,"unregistLianmaiInterceptor: before =  ${anchorLiveViewModule?.mExitInterceptors}, value = $inteceptor")
        inteceptor?.let{ anchorLiveViewModule?.mExitInterceptors?.remove(it) }
        MLog.info(TAG,"unregistLianmaiInterceptor: after =  ${anchorLiveViewModule?.mExitInterceptors}, value = $inteceptor")
        // Cleared even when no module was found, so a second call removes nothing.
        inteceptor = null
    }

    /**
     * 是否在跨频道连麦
     */
    fun isInTransChannel() = transLianMaiHelper.hasStartTransLianmai()
}
