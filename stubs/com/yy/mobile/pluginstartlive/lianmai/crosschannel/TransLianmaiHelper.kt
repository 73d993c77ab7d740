// Stands in for the host's cross-channel transfer: it keeps the one transfer that runs and its link type.
package com.yy.mobile.pluginstartlive.lianmai.crosschannel

data class TransferParams(val uid: Long, val appid: Int, val sid: Long, val ssid: Long, val lineId: Int)

class TransLianmaiHelper {
    fun startTransLianmai(params: TransferParams, lianmaiType: Int) {
        transfer = params to lianmaiType
    }

    fun stopTransLianmai() {
        transfer = null
    }

    fun hasStartTransLianmai() = transfer != null

    companion object {
        var transfer: Pair<TransferParams, Int>? = null
    }
}
