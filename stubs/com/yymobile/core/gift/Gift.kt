// Stands in for the host's gift types: the AR gift core base and protocol, the host's VR gift items (set
// by the host), the sticker items made from them (one a level), and the PK AR effect manager interface.
package com.yymobile.core.gift

import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.yyprotocol.core.Uint32
import java.util.concurrent.CopyOnWriteArrayList

interface IArGiftCore

open class ArGiftCoreImpl : IArGiftCore, EventCompat {
    open fun ondispose() {
    }

    override fun onEventBind() {
    }

    override fun onEventUnBind() {
    }
}

class ArGiftProtocol {
    class PAnchorArClientMobReq {
        var type = Uint32(0)
    }

    class PAnchorArClientMobRsp(val result: Uint32)
}

class GiftConfigParser {
    class VRGiftConfigItem(@JvmField val type: Int, @JvmField val lv1Src: String?, @JvmField val lv2Src: String?, @JvmField val lv3Src: String?)

    /** Host side: the VR gift items of the host's gift config. */
    val vrItems: MutableList<VRGiftConfigItem> = CopyOnWriteArrayList()

    fun isArGift(type: Int) = getVrGiftItemByType(type) != null

    fun getVrGiftItemByType(type: Int) = vrItems.firstOrNull { it.type == type }

    fun getVrPropsList(): List<VRGiftConfigItem> = vrItems

    companion object {
        private val instance = GiftConfigParser()

        @JvmStatic
        fun getInstance() = instance
    }
}

class GiftStickerItem(@JvmField val id: String, @JvmField val url: String, @JvmField val filePath: String,
                      @JvmField val type: Int, @JvmField val grade: Int) {
    enum class GiftStickerStatus { UNDOWNLOAD, DOWNLOADING, DECOMPRESSING, READY }

    @JvmField
    var giftStickerStatus = GiftStickerStatus.UNDOWNLOAD

    override fun equals(other: Any?) = other is GiftStickerItem && other.type == type && other.grade == grade

    override fun hashCode() = type * 31 + grade

    override fun toString() = "GiftStickerItem(id=$id, url=$url, status=$giftStickerStatus)"

    companion object {
        @JvmStatic
        fun fromArGiftConfigItem(item: GiftConfigParser.VRGiftConfigItem) =
            listOf(item.lv1Src, item.lv2Src, item.lv3Src).mapIndexed { index, src ->
                val id = "${item.type}_${index + 1}"
                GiftStickerItem(id, src.orEmpty(), "$id.zip", item.type, index + 1)
            }
    }
}

interface PkArGiftManager {
    enum class PkArType {
        NONE, BANDAID_SHOW_1, BANDAID_SHOW_2, BANDAID_SHOW_3, BANDAID_FADE_1, BANDAID_FADE_2, BANDAID_FADE_3,
        MVP_SHOW_0, MVP_SHOW_1, MVP_SHOW_2, MVP_SHOW_3, MVP_FADE_0, MVP_FADE_1, MVP_FADE_2, MVP_FADE_3,
        CROWN, CHIJI_SHOW, CHIJI_FADE, CRY, SHENYOU
    }

    fun showARGiftOnce(pkArType: PkArType, giftId: Int)

    fun showARGiftLongTime(pkArType: PkArType, giftId: Int)

    fun hideARGiftFade(pkArType: PkArType, giftId: Int)

    fun clearAllArGift()

    fun clearArEffect(pkArType: PkArType)
}
