/*
 * Ended-live figures, kept as display-ready strings from LiveEndInfoRsp.
 */
package com.teldafen.mobile.yyanchor.component.viewmodule

data class YYAnchorLiveEndData(
    val cover: String,
    val liveTime: String,
    val onlineCount: String,
    val fansCount: String,
    val blueDiamondCount: String
)
