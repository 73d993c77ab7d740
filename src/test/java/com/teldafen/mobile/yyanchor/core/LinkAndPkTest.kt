/*
 * Exercises the anchor's cross-channel link and PK under Robolectric. YYAnchorLianmaiHelper and
 * PkCoreImpl start and end a cross-channel link, and the tests check the live view module's behave
 * state, its black background, its exit interceptor list and the recorded transfer. The PK AR
 * tests build a PkArGiftManager from a PkScenenConfig of served zips and wait for the decompress
 * log. They then read the video filter's joyPkEffects map and its removedTags list. Several of
 * these objects live for the whole JVM, so the @Before reset must run before every test.
 */
package com.teldafen.mobile.yyanchor.core

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.teldafen.mobile.yyanchor.HostTest
import com.teldafen.mobile.yyanchor.component.viewmodule.YYAnchorLiveViewModule
import com.teldafen.mobile.yyanchor.core.lianmai.YYAnchorLianmaiHelper
import com.teldafen.mobile.yyanchor.core.pk.YYAnchorPKExitInterceptor
import com.yy.live.module.pk.PkCoreImpl
import com.yy.mobile.liveapi.pk.IPkCore
import com.yy.mobile.liveapi.pk.PkScenenConfig
import com.yy.mobile.pluginstartlive.exitinterceptor.ExitInterceptor
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.lianmai.core.LianMaiCoreImpl
import com.yy.mobile.pluginstartlive.lianmai.crosschannel.TransLianmaiHelper
import com.yy.mobile.pluginstartlive.lianmai.crosschannel.TransferParams
import com.yy.mobile.uniondif.LiveKitAppidManager
import com.yy.yylivekit.anchor.Publisher
import com.yymobile.core.gift.PkArGiftManager.PkArType.*
import com.yymobile.core.media.LiveConfigType.*
import com.yymobile.core.mobilelive.MobileLiveFileUtil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

class LinkAndPkTest : HostTest() {
    /**
     * Read once per test instance from the Publisher singleton; the AR tests compare its
     * joyPkEffects map and removedTags list.
     */
    private val filter = Publisher.getInstance().getVideoFilter()
    /**
     * Folder where the AR manager is expected to keep each zip and its `<zip>_res` folder;
     * effect() and the cache tests build paths inside it.
     */
    private val stickers = File(ROOT, "pkargiftstickers")
    private val link = YYAnchorLianmaiHelper
    /**
     * A getter, so each use asks core() again; the cast throws ClassCastException if another
     * implementation is returned.
     */
    private val lianmai get() = core(ILianmaiCore::class.java) as LianMaiCoreImpl
    private val pk get() = core(IPkCore::class.java) as PkCoreImpl

    @Before
    fun clearJvmWideState() {
        // These values outlive a test, so without this reset one test's transfer, interceptor,
        // effects or cached zips would leak into the next. listFiles gives null while the folder
        // does not exist, and the ?. then skips the cleanup.
        TransLianmaiHelper.transfer = null
        link.inteceptor = null
        filter.joyPkEffects.clear(); filter.removedTags.clear()
        stickers.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * A new, fully set-up FragmentActivity on each call, so liveViewModule() and the scale test
     * never share one.
     */
    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The !! fails the test with a NullPointerException if no module is returned for the activity.
     */
    private fun liveViewModule() = YYAnchorLiveViewModule.get(activity())!!
    /**
     * Each call gives a distinct object that returns false, so the list assertions compare
     * identities and order.
     */
    private fun interceptor() = object : ExitInterceptor { override fun intercept() = false }
    /**
     * Checks both sizes are MATCH_PARENT and the background is black; the cast fails if the
     * background is not a ColorDrawable.
     */
    private fun assertBlack(v: View?) {
        assertEquals(listOf(MATCH_PARENT, MATCH_PARENT), listOf(v!!.layoutParams.width, v.layoutParams.height))
        assertEquals(Color.BLACK, (v.background as ColorDrawable).color)
    }
    private fun arManager(config: PkScenenConfig) = pk.createPkArGiftManager(config)!!
    /**
     * Counts only messages equal to msg under that tag. unzipped(times) therefore waits for the
     * running total, not an increment: the third decompress in a test is unzipped(3).
     */
    private fun logs(msg: String) = ShadowLog.getLogsForTag("PkArGiftManager").count { it.msg == msg }
    private fun unzipped(times: Int) = waitUntil { logs("ar pk gift decompress success") == times }
    /**
     * effect("pk4b", "effect2.ofeffect") gives the absolute path of
     * stickers/pk4b_res/effect2.ofeffect.
     */
    private fun effect(zip: String, name: String) = File(stickers, "${zip}_res/$name").absolutePath

    @Test
    @Config(qualifiers = "xhdpi")
    fun linkUpScaleIsFourToThreeAt80dpAndKept() {
        val activity = activity()
        // xhdpi has density 2, so the 80 dp width in the test name is 160 px, and 4/3 is compared
        // within 1e-6.
        val scale = lianmai.getLianmaiScale(activity)
        assertEquals(4f / 3, scale.ratio, 1e-6f)
        assertEquals(160, scale.width)
        // assertSame expects the second call to return the very object from the first.
        assertSame(scale, lianmai.getLianmaiScale(activity))
    }

    @Test
    fun crossChannelLinkSwitchesTheLiveViewAndTransfers() {
        val vm = liveViewModule()
        val other = interceptor(); val mine = interceptor()
        vm.mExitInterceptors.add(other)
        LiveKitAppidManager.setLiveKitAppid(1234)
        // With appid 1234 set just above, the arguments 7, 8, 9, 2 are expected to become
        // TransferParams(7, 1234, 8, 9, -1) paired with 2. The helper puts the appid in the second
        // slot and fills the last field with -1 itself.
        link.startTransChannel(7, 8, 9, 2, mine)
        // The behave change is polled rather than read at once.
        waitUntil { vm.curBehave.value == CrossLianMai }
        assertBlack(vm.backgroundView.value)
        // The helper's interceptor is appended after the one already registered.
        assertEquals(listOf(other, mine), vm.mExitInterceptors)
        assertEquals(TransferParams(7, 1234, 8, 9, -1) to 2, TransLianmaiHelper.transfer)
        assertTrue(link.isInTransChannel())
        // Ending is expected to remove only the helper's own interceptor and clear the transfer.
        link.endTransChannel()
        waitUntil { vm.curBehave.value == Normal }
        assertNull(vm.backgroundView.value)
        assertEquals(listOf(other), vm.mExitInterceptors)
        assertNull(TransLianmaiHelper.transfer)
        assertFalse(link.isInTransChannel())
        vm.mExitInterceptors.add(mine)
        // With mine put back by hand after the link ended, unregistering is expected to leave the
        // list as it is.
        link.unregistLianmaiInterceptor()
        assertEquals(listOf(other, mine), vm.mExitInterceptors)
    }

    @Test
    fun linkAndPkRunWithoutLiveViewModuleOrInterceptor() {
        // No live view module exists yet, so starting and ending the link must not need one.
        link.startTransChannel(1, 2, 3, 4, interceptor())
        assertTrue(link.isInTransChannel())
        link.endTransChannel()
        assertFalse(link.isInTransChannel())
        pk.startTransChannelLianMai(5, 6, 7, 8)
        // lianmai.cross keeps the three ids as Longs. runningPk also keeps the Int line id, hence
        // listOf<Number> with a bare 8.
        assertEquals(listOf(5L, 6L, 7L), lianmai.cross)
        assertEquals(listOf<Number>(5L, 6L, 7L, 8), pk.runningPk)
        pk.exitTransChannelLianMai(5, 6, 7, 8)
        assertNull(lianmai.cross); assertNull(pk.runningPk)
        val vm = liveViewModule()
        // This start passes no interceptor, so none is expected to be added to the module created
        // just above.
        link.startTransChannel(1, 2, 3, 4)
        assertTrue(vm.mExitInterceptors.isEmpty())
        assertTrue(link.isInTransChannel())
    }

    @Test
    fun pkAcrossChannelsStopsTheHostExitWhileItRuns() {
        val vm = liveViewModule()
        val other = interceptor()
        vm.mExitInterceptors.add(other)
        pk.startTransChannelLianMai(11, 12, 13, 1)
        waitUntil { vm.curBehave.value == CrossLianMai }
        assertBlack(vm.backgroundView.value)
        // The PK start is expected to append a YYAnchorPKExitInterceptor after the existing one,
        // giving two.
        assertEquals(2, vm.mExitInterceptors.size)
        assertTrue(vm.mExitInterceptors[1] is YYAnchorPKExitInterceptor)
        assertEquals(listOf(11L, 12L, 13L), lianmai.cross)
        assertEquals(listOf<Number>(11L, 12L, 13L, 1), pk.runningPk)
        // exit() returns false while the PK runs and shows the toast checked next. After the PK
        // ends it is expected to return true.
        assertFalse(vm.exit())
        assertEquals("PK中，请先结束PK再退出", ShadowToast.getTextOfLatestToast())
        pk.exitTransChannelLianMai(11, 12, 13, 1)
        waitUntil { vm.curBehave.value == Normal }
        assertNull(vm.backgroundView.value)
        assertEquals(listOf(other), vm.mExitInterceptors)
        assertNull(lianmai.cross); assertNull(pk.runningPk)
        assertTrue(vm.exit())
    }

    @Test
    fun pkArLongEffectIsDownloadedUnzippedAndShown() {
        // Only urlBandaid1 is set. BANDAID_SHOW_1 at level 1 is expected to map to
        // effect1.ofeffect from that zip.
        val m = arManager(PkScenenConfig(urlBandaid1 = servedZip("pk4a.zip", "effect1.ofeffect", "effect2.ofeffect")))
        m.showARGiftLongTime(BANDAID_SHOW_1, 1)
        unzipped(1)
        assertEquals(mapOf("BANDAID_SHOW_1" to effect("pk4a", "effect1.ofeffect")), filter.joyPkEffects)
        val dir = File(stickers, "pk4a_res")
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PKARGiftManagerPreferences", 0)
        // The stored MD5 is keyed by "res_md5_" plus the absolute path of the `_res` folder and
        // must equal filesMd5 over its files.
        assertEquals(MobileLiveFileUtil.filesMd5(dir.listFiles()!!), prefs.getString("res_md5_" + dir.absolutePath, null))
    }

    @Test
    fun pkArLongFadeAndOnceEffectsTakeTurnsUntilAllCleared() {
        val m = arManager(PkScenenConfig(urlBandaid1 = servedZip("pk4b.zip", "effect1.ofeffect", "effect2.ofeffect"),
            urlCrown = servedZip("pk4c.zip", "crown.ofeffect")))
        m.showARGiftLongTime(BANDAID_SHOW_1, 1)
        unzipped(1)
        // Snapshot of the removed tags; showing the same long effect again is expected to remove
        // nothing more.
        val removed = filter.removedTags.toList()
        m.showARGiftLongTime(BANDAID_SHOW_1, 1)
        assertEquals(removed, filter.removedTags)
        m.hideARGiftFade(BANDAID_FADE_1, 1)
        // The fade waits for a second decompress log. It is then expected to replace the show
        // effect with effect2 under BANDAID_FADE_1.
        unzipped(2)
        assertEquals(mapOf("BANDAID_FADE_1" to effect("pk4b", "effect2.ofeffect")), filter.joyPkEffects)
        // CROWN comes from its own zip; a third decompress is awaited, after which the crown and
        // the shown bandaid are expected side by side.
        m.showARGiftOnce(CROWN, 1)
        unzipped(3)
        m.showARGiftLongTime(BANDAID_SHOW_1, 1)
        assertEquals(mapOf("CROWN" to effect("pk4c", "crown.ofeffect"), "BANDAID_SHOW_1" to effect("pk4b", "effect1.ofeffect")),
            filter.joyPkEffects)
        val before = filter.removedTags.size
        m.clearAllArGift()
        // Clearing is expected to remove tags in this order, CROWN first; drop(before) ignores
        // removals made earlier in the test.
        assertEquals(listOf("CROWN", "BANDAID_SHOW_1"), filter.removedTags.drop(before))
        m.showARGiftLongTime(BANDAID_SHOW_1, 1)
        // No unzipped() wait here: the shown effect is expected at once, with nothing left from
        // before the clear.
        assertEquals(mapOf("BANDAID_SHOW_1" to effect("pk4b", "effect1.ofeffect")), filter.joyPkEffects)
    }

    @Test
    fun pkArCorruptCachedZipIsDownloadedAgain() {
        val m = arManager(PkScenenConfig(urlCrown = servedZip("pk4e.zip", "crown.ofeffect")))
        // A non-zip file under the zip's cached name is expected to be replaced by a fresh
        // download before the crown shows.
        File(stickers, "pk4e.zip").writeText("not a zip")
        m.showARGiftOnce(CROWN, 1)
        unzipped(1)
        assertEquals(mapOf("CROWN" to effect("pk4e", "crown.ofeffect")), filter.joyPkEffects)
    }

    @Test
    fun pkArStaleCacheIsUnzippedAgainAndEmptyUrlDownloadsNothing() {
        val served = servedZip("pk4d.zip", "cry.ofeffect")
        val m = arManager(PkScenenConfig(urlCry = served))
        m.showARGiftLongTime(CRY, 1)
        unzipped(1)
        m.clearAllArGift()
        // With the served file deleted, the second show can only use what is already in stickers.
        // The junk file stands for a stale `_res` folder.
        File(java.net.URI(served)).delete()
        val junk = File(stickers, "pk4d_res/junk.ofeffect").apply { writeText("x") }
        m.showARGiftLongTime(CRY, 1)
        // A second decompress log is expected, and afterwards the junk file must be gone.
        unzipped(2)
        assertEquals(mapOf("CRY" to effect("pk4d", "cry.ofeffect")), filter.joyPkEffects)
        assertFalse(junk.exists())
        // BANDAID_SHOW_2 has no URL in this config (the default ""). Files and decompress attempts
        // are snapshotted to show that nothing is downloaded or unzipped.
        val files = stickers.list()!!.toSet(); val tries = logs("decompressFile")
        m.showARGiftOnce(BANDAID_SHOW_2, 1)
        // There is no log to wait for, so a fixed sleep gives any background work time to show
        // itself.
        Thread.sleep(100)
        assertEquals(files, stickers.list()!!.toSet()); assertEquals(tries, logs("decompressFile"))
        assertEquals(setOf("CRY"), filter.joyPkEffects.keys)
    }
}
