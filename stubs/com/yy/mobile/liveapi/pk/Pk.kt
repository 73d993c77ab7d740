// Stands in for the host's PK types: the PK core interface and the PK scene's effect URLs (set by the host).
package com.yy.mobile.liveapi.pk

interface IPkCore {
    fun startTransChannelLianMai(corssuid: Long, sid: Long, subSid: Long, lineid: Int)

    fun exitTransChannelLianMai(corssuid: Long, sid: Long, subSid: Long, lineid: Int)
}

class PkScenenConfig(
    val urlBandaid1: String = "", val urlBandaid2: String = "", val urlBandaid3: String = "",
    val urlCry: String = "", val urlCrown: String = "", val urlChiji: String = "", val urlShenyou: String = "",
    val MVPurl_100: String = "", val MVPurl_101: String = "", val MVPurl_102: String = "", val MVPurl_103: String = ""
)
