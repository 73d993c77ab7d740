// Stands in for the host's public screen: it keeps each notice sent to it.
package com.yy.mobile.liveapi.chatemotion.uicore

class IChatEmotionCore {
    val notices: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    fun sendNoticeToFair(notice: String) {
        notices.add(notice)
    }
}
