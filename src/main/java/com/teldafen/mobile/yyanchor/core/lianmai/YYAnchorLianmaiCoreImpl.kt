/*
 * Anchor-side ILianmaiCore registration that reuses LianMaiCoreImpl and only fixes the layout data
 * for the small co-streaming video.
 */
package com.teldafen.mobile.yyanchor.core.lianmai

import android.app.Activity

import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.lianmai.core.LianMaiCoreImpl
import com.yy.mobile.pluginstartlive.lianmai.core.LianmaiVideoLayoutData
import com.yy.mobile.ui.utils.DimensUtils

@DartsRegister(dependent = ILianmaiCore::class)
class YYAnchorLianmaiCoreImpl : LianMaiCoreImpl() {

    /**
     * 获得连麦小视频比例信息(主播端)，首次调用时创建并缓存
     */
    override fun getLianmaiScale(context: Activity): LianmaiVideoLayoutData {
        if (lianmaiScale == null) {
            // Built once with a 4:3 ratio and 80 dp converted to pixels using the first caller's
            // display density. Later calls return that same object, even for a different Activity.
            lianmaiScale = LianmaiVideoLayoutData(4.0f / 3, DimensUtils.dip2pixel(context, 80F))
        }
        return lianmaiScale!!
    }


}
