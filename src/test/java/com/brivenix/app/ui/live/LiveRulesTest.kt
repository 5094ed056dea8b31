/*
 * Checks the pure rules behind the live screen by calling the logic objects directly on small
 * lists of channel Items, with no UI. The channels a, b and c fall in groups N, S and N, so each
 * filter, ordering and neighbour step has an answer that can be worked out by hand. Only the
 * recording check touches files, through Recorder's first directory.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.Recorder
import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.ChannelListLogic
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.LiveBundleLogic
import com.brivenix.app.domain.LiveGenre
import com.brivenix.app.domain.NovLiveLogic
import com.brivenix.app.domain.NovLiveOrder
import com.brivenix.app.domain.NovLiveOrdering
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the live screen rests on: selection, ordering, channel lists, genres, bundles, recordings. */
@RunWith(RobolectricTestRunner::class)
class LiveRulesTest {
    private fun ch(id: String, title: String, group: String = "G", quality: String? = null, lang: String? = null) =
        Item(id, Kind.LIVE, title, null, "http://x/$id", null, group, quality = quality, lang = lang)

    private val a = ch("a", "Alpha News", "N")
    private val b = ch("b", "Beta Sport", "S")
    private val c = ch("c", "Gamma News", "N")
    private val all = listOf(a, b, c)

    @Test
    fun selectionFiltersInOrderAndFollowsRecentOrder() {
        assertEquals(listOf(a, c), NovLiveLogic.select(all, group = "N"))
        // Favourites narrow the group further: b is a favourite but sits in S, so only c is left.
        assertEquals(listOf(c), NovLiveLogic.select(all, group = "N", favorites = setOf("c", "b")))
        // Recent order overrides list order. The repeated b and the unknown zz are dropped, which
        // gives b, a.
        assertEquals(listOf(b, a), NovLiveLogic.select(all, recent = listOf("b", "a", "b", "zz")))
        assertEquals(listOf(b), NovLiveLogic.select(all, query = "sport"))
        // Stepping back from the first channel wraps to the last. A step of 5 from c lands on a,
        // the next channel after wrapping, not five places on. An unknown id stepping back gives
        // the last channel, and an empty list gives null.
        assertEquals(c, NovLiveLogic.adjacent(all, "a", -1))
        assertEquals(a, NovLiveLogic.adjacent(all, "c", 5))
        assertEquals(c, NovLiveLogic.adjacent(all, "nope", -1))
        assertNull(NovLiveLogic.adjacent(emptyList(), "a", 1))
        assertEquals(b, NovLiveLogic.lastWatched(all, listOf("gone", "b")))
        assertEquals(a, NovLiveLogic.lastWatched(all, emptyList()))
    }

    @Test
    fun theMultiViewTakesFavouritesThenRecentThenTheList() {
        // Ids from the two given lists come first in order, skipping gone and repeats, which gives
        // c, b. With only b given, a from the list fills the second place and the result stops at
        // two. A single channel is never repeated.
        assertEquals(listOf(c, b), MultiViewLogic.startChannels(all, listOf("gone", "c"), listOf("c", "b")))
        assertEquals(listOf(b, a), MultiViewLogic.startChannels(all, emptyList(), listOf("b")))
        assertEquals(listOf(a), MultiViewLogic.startChannels(listOf(a), listOf("a"), listOf("a")))
    }

    @Test
    fun programmeFindsNowNextAndProgressSkippingBrokenEntries() {
        val e1 = EpgEntry("One", "", 100, 200)
        val bad = EpgEntry("Bad", "", 150, 150)
        val e2 = EpgEntry("Two", "", 200, 300)
        // bad has zero length (start equals end) and is skipped, and input order does not matter.
        // At 150, One (100 to 200) is running, so progress is (150 - 100) / (200 - 100) = 0.5.
        val p = NovLiveLogic.programme(listOf(e2, bad, e1), 150)
        assertEquals(e1, p.now); assertEquals(e2, p.next); assertEquals(0.5f, p.progress, 0.001f)
        // Before any programme starts, now is null, progress is 0 and next is the first upcoming
        // entry.
        val gap = NovLiveLogic.programme(listOf(e2), 50)
        assertNull(gap.now); assertEquals(e2, gap.next); assertEquals(0f, gap.progress, 0f)
    }

    @Test
    fun orderingSortsByNameEitherWayAndNaturally() {
        val names = listOf("ch 10", "Ch 9", "ch 100")
        assertEquals(names, NovLiveOrdering.sort(names, NovLiveOrder.SOURCE) { it })
        // NATURAL compares digit runs as numbers, which gives 9, 10, 100. NAME_ASC compares
        // character by character with case not deciding, so 10 < 100 < 9. NAME_DESC is the reverse
        // of NAME_ASC.
        assertEquals(listOf("Ch 9", "ch 10", "ch 100"), NovLiveOrdering.sort(names, NovLiveOrder.NATURAL) { it })
        assertEquals(listOf("ch 10", "ch 100", "Ch 9"), NovLiveOrdering.sort(names, NovLiveOrder.NAME_ASC) { it })
        assertEquals(listOf("Ch 9", "ch 100", "ch 10"), NovLiveOrdering.sort(names, NovLiveOrder.NAME_DESC) { it })
    }

    @Test
    fun channelListsEditAndSurviveTheirStoredText() {
        var l = ChannelListLogic.create(emptyList(), " News ", "a")
        l = ChannelListLogic.create(l, "Sport")
        assertEquals(listOf(1, 2), l.map { it.id })
        // Adding a again changes nothing, since create already put a in list 1, so the list stays
        // a, b, c.
        l = ChannelListLogic.add(ChannelListLogic.add(ChannelListLogic.add(l, 1, "b"), 1, "a"), 1, "c")
        assertEquals(listOf("a", "b", "c"), l[0].ids)
        // A move of 5 goes past the end and stops at the last place.
        l = ChannelListLogic.move(l, 1, "a", 5)
        assertEquals(listOf("b", "c", "a"), l[0].ids)
        l = ChannelListLogic.remove(ChannelListLogic.rename(l, 1, "Infos"), 1, "c")
        assertEquals(ChList(1, "Infos", listOf("b", "a")), l[0])
        assertEquals(l, ChannelListLogic.decode(ChannelListLogic.encode(l)))
        assertEquals(emptyList<ChList>(), ChannelListLogic.decode("kaputt"))
        assertEquals(listOf(2), ChannelListLogic.delete(l, 1).map { it.id })
        assertEquals(1, ChannelListLogic.idOfKey(ChannelListLogic.key(l[0])))
        assertNull(ChannelListLogic.idOfKey("#FAV"))
        assertEquals(listOf(b, a), ChannelListLogic.resolve(l[0], all.associateBy { it.id }))
    }

    @Test
    fun genresAndBundlesGroupChannels() {
        val g = LiveGenre.split(all + ch("k", "Kinderkanal", "Kids"))
        assertEquals(listOf(a, c), g[LiveGenre.key("news")])
        assertEquals(listOf(b), g["#G:sport"])
        assertEquals(listOf("#G:news", "#G:sport", "#G:kids"), g.keys.toList())
        // Genre keys follow a fixed order, not input order: with b before a, news still comes
        // before sport.
        assertEquals(listOf("#G:news", "#G:sport"), LiveGenre.split(listOf(b, a)).keys.toList())
        val sd = ch("1", "DE: ZDF SD", lang = "de")
        val fhd = ch("2", "DE: ZDF FHD HEVC", lang = "de")
        val hd = ch("3", "DE: ZDF", quality = "HD", lang = "de")
        val en = ch("4", "DE: ZDF", lang = "en")
        assertEquals("de zdf", LiveBundleLogic.baseName(fhd.title))
        // The three German ZDF variants collapse to the FHD one. The variant with language en
        // stays as its own entry.
        assertEquals(listOf(fhd, en), LiveBundleLogic.bundle(listOf(sd, hd, fhd, en)))
        assertEquals(3, LiveBundleLogic.rank("Plain", null))
    }

    @Test
    fun recordingsListNewestFirstAndDeleteWithTheirSidecar() {
        val ctx = RuntimeEnvironment.getApplication()
        val d = Recorder.dirs(ctx)[0].apply { mkdirs() }
        File(d, "old.ts").writeText("x")
        File(d, "old.ts.json").writeText("""{"title":"Morgen","channel":"Nord","start":1000}""")
        // Only a .part file exists for the new recording; after attach, its entry's file is named
        // new.ts.
        File(d, "new.ts.part").writeText("y")
        File(d, "new.ts.json").writeText("""{"title":"Abend","channel":"Süd","start":2000}""")
        Recorder.attach(ctx)
        val recs = Recorder.list(ctx)
        // Newest first: Abend, started at 2000, comes before Morgen, started at 1000.
        assertEquals(listOf("Abend", "Morgen"), recs.map { it.title })
        assertEquals("new.ts", recs[0].file.name)
        assertEquals("Süd", Recorder.itemOf(recs[0]).group)
        Recorder.delete(ctx, recs[0])
        assertEquals(listOf("Morgen"), Recorder.list(ctx).map { it.title })
        assertEquals(listOf("old.ts", "old.ts.json"), d.list()!!.sorted())
    }
}
