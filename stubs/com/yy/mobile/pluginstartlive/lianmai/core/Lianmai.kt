// Stands in for the host's link-up core types, which the plug-in extends: the cross-channel link that
// startCross starts is kept until stopCross.
package com.yy.mobile.pluginstartlive.lianmai.core

import android.app.Activity

class LianmaiVideoLayoutData(val ratio: Float, val width: Int)

interface ILianmaiCore {
    fun getLianmaiScale(context: Activity): LianmaiVideoLayoutData

    fun startCross(uid: Long, sid: Long, subSid: Long)

    fun stopCross()
}

abstract class LianMaiCoreImpl : ILianmaiCore {
    var lianmaiScale: LianmaiVideoLayoutData? = null
    var cross: List<Long>? = null

    override fun startCross(uid: Long, sid: Long, subSid: Long) {
        cross = listOf(uid, sid, subSid)
    }

    override fun stopCross() {
        cross = null
    }
}
