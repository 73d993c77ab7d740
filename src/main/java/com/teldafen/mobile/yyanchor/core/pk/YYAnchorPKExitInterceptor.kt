/*
 * Returning true is what blocks the exit; the toast asks the anchor to end the PK before leaving.
 */
package com.teldafen.mobile.yyanchor.core.pk

import com.yy.mobile.pluginstartlive.exitinterceptor.ExitInterceptor
import com.yy.mobile.ui.utils.SingleToastUtil

/**
 * In the exit interceptors only while a PK runs: stops the exit and tells the anchor why.
 */
class YYAnchorPKExitInterceptor : ExitInterceptor {
    override fun intercept(): Boolean {
        SingleToastUtil.showToast("PK中，请先结束PK再退出")
        return true
    }
}
