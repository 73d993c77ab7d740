// Stands in for the host's live-kit app id: the host sets it.
package com.yy.mobile.uniondif

object LiveKitAppidManager {
    private var appid = 0

    @JvmStatic
    fun getLiveKitAppid() = appid

    @JvmStatic
    fun setLiveKitAppid(value: Int) {
        appid = value
    }
}
