// Stands in for the host's PK core: its PK start and exit keep which cross-channel PK runs; the host
// asks createPkArGiftManager for the manager of the PK's AR effects (none of its own).
package com.yy.live.module.pk

import com.yy.mobile.liveapi.pk.IPkCore
import com.yy.mobile.liveapi.pk.PkScenenConfig
import com.yymobile.core.gift.PkArGiftManager

open class PkCoreImpl : IPkCore {
    var runningPk: List<Number>? = null

    override fun startTransChannelLianMai(corssuid: Long, sid: Long, subSid: Long, lineid: Int) {
        runningPk = listOf(corssuid, sid, subSid, lineid)
    }

    override fun exitTransChannelLianMai(corssuid: Long, sid: Long, subSid: Long, lineid: Int) {
        runningPk = null
    }

    open fun createPkArGiftManager(config: PkScenenConfig): PkArGiftManager? = null
}
