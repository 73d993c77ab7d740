/*
 * Tests the AR gift flow. Gifts go on a private RxBus registered as the plug-in bus, and channel
 * join and leave go on the default bus. Creating IArGiftCore and posting a join is expected to
 * send a PAnchorArClientMobReq through IEntCore and download each VR item's sticker zips into
 * giftstickers/<type>_<level>, storing an MD5 per level in prefs. Paid gift broadcasts then add
 * effect paths to the video filter's giftEffects one at a time, and ended() lets the queue move
 * on. giftEffects, vrItems and the sticker folder outlive a test, so @Before clears them.
 */
package com.teldafen.mobile.yyanchor.revenue

import android.os.Looper
import com.duowan.mobile.entlive.events.IGiftClient_onPaidGiftSendBroadcast_EventArgs as PaidGift
import com.teldafen.mobile.yyanchor.HostTest
import com.yy.android.sniper.api.event.EventApi
import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.pluginstartlive.component.cover.preview.utils.VideoFilterManager
import com.yy.yylivekit.anchor.Publisher
import com.yymobile.core.ent.DefaultEntRetryPolicy
import com.yymobile.core.ent.IEntCore
import com.yymobile.core.gift.ArGiftProtocol.PAnchorArClientMobReq
import com.yymobile.core.gift.ArGiftProtocol.PAnchorArClientMobRsp
import com.yymobile.core.gift.GiftConfigParser
import com.yymobile.core.gift.IArGiftCore
import com.yymobile.core.mobilelive.MobileLiveFileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

class ArGiftTest : HostTest() {
    /**
     * Own bus instance: gift() posts here, and tests register it under "plugin_pluginunionlive"
     * before creating the core.
     */
    private val bus = RxBus()
    private val shown get() = Publisher.getInstance().getVideoFilter().giftEffects
    private val vrItems get() = GiftConfigParser.getInstance().vrItems
    private val sent get() = core(IEntCore::class.java).sent

    @Before
    fun clean() {
        shown.clear()
        vrItems.clear()
        File(ROOT, "giftstickers").deleteRecursively()
    }

    /**
     * Builds `levels` zips named s<t>_<n>.zip, each holding e<n>.ofeffect. With levels = 2 the
     * third URL is null through getOrNull.
     */
    private fun item(t: Int, levels: Int = 3): GiftConfigParser.VRGiftConfigItem {
        val s = (1..levels).map { servedZip("s${t}_$it.zip", "e$it.ofeffect") }
        return GiftConfigParser.VRGiftConfigItem(t, s[0], s[1], s.getOrNull(2))
    }

    /**
     * dir(901, 2) is ROOT/giftstickers/901_2.
     */
    private fun dir(t: Int, g: Int) = File(ROOT, "giftstickers/${t}_$g")
    private fun effect(t: Int, g: Int, name: String = "e$g") = File(dir(t, g), "$name.ofeffect").absolutePath
    /**
     * Key res_md5_<t>_<g>; the default "" makes ready() treat a level without a stored MD5 as not
     * downloaded.
     */
    private fun md5(t: Int, g: Int) = RuntimeEnvironment.getApplication()
        .getSharedPreferences("ARGiftManagerPreferences", 0).getString("res_md5_${t}_$g", "")!!
    private fun ready(t: Int) = (1..3).all { md5(t, it).isNotEmpty() }
    private fun join() = RxBus.getDefault().post(IChannelLinkClient_onJoinChannelSuccess_EventArgs())
    private fun leave() = RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs())
    private fun gift(t: Int, num: Int) = bus.post(PaidGift(PaidGift.Gift(t, num)))
    /**
     * Tests call this where the playing effect should end, so the next queued gift can show.
     */
    private fun ended() = VideoFilterManager.getInstance().onPreProcessStatus(5)
    /**
     * The type field of every request sent through IEntCore, in order: 1 after a join, 2 after a
     * leave.
     */
    private fun types() = sent.map { (it.first as PAnchorArClientMobReq).type.toInt() }
    private fun logs(tag: String, prefix: String) = ShadowLog.getLogsForTag(tag).map { it.msg }.filter { it.startsWith(prefix) }
    /**
     * Thirty rounds of idling the main looper and sleeping 10 ms, about 300 ms, so work posted
     * from background threads gets to run.
     */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    private fun joined(t: Int) {
        EventApi.setPluginBus("plugin_pluginunionlive", bus)
        vrItems.add(item(t))
        // The returned core is not used; the call creates it before the join is posted.
        core(IArGiftCore::class.java)
        join()
        waitUntil { ready(t) }
        settle() // the download threads finish after storing the MD5
    }

    @Test
    fun joinedChannelGetsStickersAndShowsAGift() {
        EventApi.setPluginBus("plugin_pluginunionlive", bus)
        vrItems += listOf(item(901), item(902, levels = 2))
        core(IArGiftCore::class.java)
        join()
        assertEquals(listOf(1), types())
        // The request is expected to go with a retry policy of 5000 ms, Int.MAX_VALUE retries and
        // a backoff of 0.
        assertEquals(DefaultEntRetryPolicy(5000, Int.MAX_VALUE, 0f), sent[0].second)
        waitUntil { ready(901) }
        (1..3).forEach { assertEquals(MobileLiveFileUtil.filesMd5(dir(901, it).listFiles()!!), md5(901, it)) }
        // A gift of 10 is expected to show level 2, as 1 shows level 1 and 100 shows level 3.
        gift(901, 10)
        waitUntil { shown.isNotEmpty() }
        assertEquals(listOf(effect(901, 2)), shown)
        // Item 902 has no third URL, and its stickers are expected not to be downloaded at all.
        assertFalse(dir(902, 1).exists())
        ended()
        leave()
    }

    @Test
    fun giftsOfOneTenOrHundredPlayOneAtATimeAndOthersShowNothing() {
        joined(903)
        // An unknown type and a count of 5 are expected to show nothing; only the gift of 1 shows.
        gift(904, 1)
        gift(903, 5)
        gift(903, 1)
        waitUntil { shown.isNotEmpty() }
        // The gift of 100 arrives while level 1 plays. After settling, it is still not shown, and
        // it appears only after ended().
        gift(903, 100)
        settle()
        assertEquals(listOf(effect(903, 1)), shown)
        ended()
        waitUntil { shown.size == 2 }
        ended()
        settle()
        assertEquals(listOf(effect(903, 1), effect(903, 3)), shown)
        leave()
    }

    @Test
    fun stickerNotMatchingItsMd5IsDownloadedAgainBeforeItPlays() {
        joined(905)
        // The stored MD5 no longer matches the folder, and the served zip now holds new.ofeffect.
        // The gift is expected to trigger a fresh download that replaces the folder's content.
        File(dir(905, 1), "e1.ofeffect").writeText("changed")
        servedZip("s905_1.zip", "new.ofeffect")
        gift(905, 1)
        waitUntil { shown.isNotEmpty() }
        assertEquals(listOf(effect(905, 1, "new")), shown)
        assertEquals(listOf("new.ofeffect"), dir(905, 1).list()!!.toList())
        ended()
        leave()
    }

    @Test
    fun failingStickerDownloadIsRetriedThreeTimes() {
        EventApi.setPluginBus("plugin_pluginunionlive", bus)
        // None of the URLs exist, so each download fails.
        vrItems.add(GiftConfigParser.VRGiftConfigItem(907, "file:///missing1.zip", "file:///missing2.zip", "file:///missing3.zip"))
        core(IArGiftCore::class.java)
        join()
        fun fails() = logs("ARQueueManager", "download fail item = GiftStickerItem(id=907_1").size
        // Four failure logs for level 1 are one first try and three retries. settle() then
        // confirms that no fifth attempt follows.
        waitUntil { fails() == 4 }
        settle()
        assertEquals(4, fails())
        leave()
    }

    @Test
    fun onlyAChangeOfChannelSendsAndLeavingStopsTheQueue() {
        EventApi.setPluginBus("plugin_pluginunionlive", bus)
        // Responses echo the request type, so the rsp log lines can be matched.
        core(IEntCore::class.java).answer(PAnchorArClientMobReq::class.java) { PAnchorArClientMobRsp(it.type) }
        core(IArGiftCore::class.java)
        leave()
        // Leaving before any join is expected to send nothing.
        assertTrue(sent.isEmpty())
        joined(906)
        join()
        gift(906, 1)
        waitUntil { shown.isNotEmpty() }
        leave()
        leave()
        // The second join without a leave, and the second leave, are expected to send nothing
        // more.
        assertEquals(listOf(1, 2), types())
        settle()
        assertEquals(listOf("modifyArStatus rsp = 1", "modifyArStatus rsp = 2"), logs("AnchorArGiftCoreImpl", "modifyArStatus rsp"))
        // the first effect never ended: the next one plays only if leaving stopped the queue
        join()
        gift(906, 10)
        waitUntil { shown.size == 2 }
        assertEquals(effect(906, 2), shown[1])
        ended()
        leave()
    }
}
