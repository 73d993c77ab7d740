// Stands in for the live kit's publisher; its video filter is a renderer that keeps what it was given:
// each gift effect, the PK effects it shows by tag, and the tags removed, in order.
package com.yy.yylivekit.anchor

import java.util.Collections

class Publisher {
    class VideoFilter {
        val giftEffects: MutableList<String> = Collections.synchronizedList(ArrayList())
        val joyPkEffects: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())
        val removedTags: MutableList<String> = Collections.synchronizedList(ArrayList())

        fun setGiftEffect(path: String) {
            giftEffects.add(path)
        }

        fun setJoyPkEffect(path: String, grade: Int, tag: String) {
            joyPkEffects[tag] = path
        }

        fun removeJoyPkEffectWithTag(tag: String) {
            joyPkEffects.remove(tag)
            removedTags.add(tag)
        }
    }

    private val videoFilter = VideoFilter()

    fun getVideoFilter() = videoFilter

    companion object {
        private val instance = Publisher()

        @JvmStatic
        fun getInstance() = instance
    }
}
