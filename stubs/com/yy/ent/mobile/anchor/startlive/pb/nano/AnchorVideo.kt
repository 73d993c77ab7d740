// Stands in for the anchor live protocol's messages.
package com.yy.ent.mobile.anchor.startlive.pb.nano

class AnchorVideo {
    class PopWinNotify(val code: String, val msg: String)

    class StopLivingRsp(val result: Int, val reason: String, val actid: Long)

    class LiveEndInfoReq(val actid: Long)

    class LiveEndInfoRsp(val cover: String, val liveTime: String, val onlineCount: String, val fansCount: String, val blueDiamondCount: String)
}
