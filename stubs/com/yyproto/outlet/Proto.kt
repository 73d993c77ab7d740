// Stands in for the protocol SDK: the session keeps each request sent; an update request keeps its props.
package com.yyproto.outlet

import java.util.Collections

class IProtoMgr {
    class Sess {
        val requests: MutableList<Any> = Collections.synchronizedList(ArrayList())

        fun sendRequest(request: Any) {
            requests.add(request)
        }
    }

    val sess = Sess()

    companion object {
        private val instance = IProtoMgr()

        @JvmStatic
        fun instance() = instance
    }
}

object SDKParam {
    object SessChannelStyle {
        const val MIC_STYLE = 2
    }
}

class SessRequest {
    class SessUpdateChInfoReq(val topSid: Long, val subSid: Long) {
        val props = LinkedHashMap<Int, ByteArray>()

        fun setProps(key: Int, value: ByteArray) {
            props[key] = value
        }
    }
}
