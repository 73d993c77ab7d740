/*
 * Extends the PK core so that a cross-channel lianmai also reshapes the anchor's live view.
 * Entering sets the CrossLianMai behave, posts a full-screen black background view, adds the exit
 * interceptor and starts the cross through ILianmaiCore. Exiting undoes each of these steps in the
 * same order. Both methods do this work before they delegate to the superclass.
 */
package com.teldafen.mobile.yyanchor.core.pk

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup

import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.live.module.pk.PkCoreImpl
import com.teldafen.mobile.yyanchor.revenue.gift.VideoFilterPkArGiftManager
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.liveapi.pk.IPkCore
import com.yy.mobile.liveapi.pk.PkScenenConfig
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveViewModuleCore
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.gift.PkArGiftManager
import com.yymobile.core.media.LiveConfigType

@DartsRegister(dependent = IPkCore::class)
class YYAnchorPkCoreImpl : PkCoreImpl() {
    companion object {
        private const val TAG = "YYAnchorPkCoreImpl"
    }

    /**
     * Held as one field so that exitTransChannelLianMai removes the same instance that
     * startTransChannelLianMai added.
     */
    val pkExitInterceptor = YYAnchorPKExitInterceptor()

    override fun startTransChannelLianMai(corssuid: Long, sid: Long, subSid: Long, lineid: Int) {
        MLog.info(TAG, "startTransChannelLianMai")

        val anchorLiveViewModuleCore = ICoreManagerBase.getCore(IAnchorLiveViewModuleCore::class.java)
        // The view-module steps below are null-safe, so with no core or module they are skipped,
        // but startCross and super still run.
        val anchorLiveViewModule = anchorLiveViewModuleCore?.getAnchorLiveViewModule()

        anchorLiveViewModule?.curBehave?.postValue(LiveConfigType.CrossLianMai)

        //add background
        anchorLiveViewModule?.backgroundView?.apply {
            // Uses the application context rather than an activity, and MATCH_PARENT so it fills
            // whatever container observes backgroundView.
            val view = View(BasicConfig.getInstance().appContext).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackground(ColorDrawable(Color.BLACK))
            }
            postValue(view)
        }

        //add exit intercept
        anchorLiveViewModule?.mExitInterceptors?.add(pkExitInterceptor)

        ICoreManagerBase.getCore(ILianmaiCore::class.java).startCross(corssuid, sid, subSid)

        // The superclass runs last, after the view state and cross are set up.
        super.startTransChannelLianMai(corssuid, sid, subSid, lineid)
    }

    override fun exitTransChannelLianMai(corssuid: Long, sid: Long, subSid: Long, lineid: Int) {
        MLog.info(TAG, "exitTransChannelLianMai")

        val anchorLiveViewModuleCore = ICoreManagerBase.getCore(IAnchorLiveViewModuleCore::class.java)
        val anchorLiveViewModule = anchorLiveViewModuleCore?.getAnchorLiveViewModule()

        // Posting Normal and then null reverses the CrossLianMai behave and the background set on
        // entry.
        anchorLiveViewModule?.curBehave?.postValue(LiveConfigType.Normal)

        //remove background
        anchorLiveViewModule?.backgroundView?.postValue(null)

        //remove intercept
        anchorLiveViewModule?.mExitInterceptors?.remove(pkExitInterceptor)

        ICoreManagerBase.getCore(ILianmaiCore::class.java).stopCross()

        super.exitTransChannelLianMai(corssuid, sid, subSid, lineid)
    }

    /**
     * Every PkScenenConfig gets the video-filter PkArGiftManager variant.
     */
    override fun createPkArGiftManager(config: PkScenenConfig): PkArGiftManager? {
        return VideoFilterPkArGiftManager(config)
    }
}
