/*
 * Tests plain logic objects without the UI. It covers BoomerLogic's choice of channel buttons,
 * ResumeLogic's resume thresholds and position encoding, and NewEpisodeLogic's detection of series
 * that grew. ch builds minimal live Items, each with an id, a "Ch id" title and a URL.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.NewEpisodeLogic
import com.brivenix.app.domain.NewEpisodeLogic.Show
import com.brivenix.app.domain.ResumeLogic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the home rows rest on: channel buttons, resume positions, new episodes. */
class HomeRulesTest {
    @Test
    fun channelButtonsPreferPicksThenFavouritesThenHistory() {
        val live = (1..20).map { ch(it.toString()) }
        // When a fourth list is given, only its known ids count, in its order. The unknown "x" is
        // skipped, which gives 5 then 2, and the other lists are ignored.
        assertEquals(listOf("5", "2"), BoomerLogic.tiles(live, listOf("1"), listOf("3"), listOf("x", "5", "2")).map { it.id })
        // Without a fourth list, the second list beats the third. "x" is dropped and the repeated
        // "1" is kept once.
        assertEquals(listOf("1", "4"), BoomerLogic.tiles(live, listOf("1", "x", "4", "1"), listOf("3")).map { it.id })
        // A second list with no known id falls through to the third, which is capped at twelve: 20
        // down to 9.
        assertEquals((20 downTo 9).map { it.toString() }, BoomerLogic.tiles(live, listOf("x"), (20 downTo 1).map { it.toString() }).map { it.id })
        // With nothing valid left, the first twelve channels fill the buttons.
        assertEquals((1..12).map { it.toString() }, BoomerLogic.tiles(live, emptyList(), listOf("x")).map { it.id })
        val tiles = live.take(3)
        // startIndex gives the tile position of the first listed id found among the tiles: "9" is
        // absent and "2" sits at 1. When none is found, it returns 0.
        assertEquals(listOf(1, 0), listOf(BoomerLogic.startIndex(tiles, listOf("9", "2", "1")), BoomerLogic.startIndex(tiles, listOf("9"))))
    }

    @Test
    fun resumeNeedsThirtySecondsAndEndsTenPercentBeforeTheEnd() {
        assertFalse(ResumeLogic.resumable(29_999, 3_000_000))
        assertTrue(ResumeLogic.resumable(30_000, 3_000_000))
        // 2,700,000 of 3,000,000 is exactly 90%, already past the resume cut-off. A duration of 0
        // needs only the 30-second minimum.
        assertFalse(ResumeLogic.resumable(2_700_000, 3_000_000))
        assertTrue(ResumeLogic.resumable(60_000, 0))
        val m = linkedMapOf(ResumeLogic.key(2, 5) to ResumeLogic.EpPos(100, 200), ResumeLogic.key(1, 1) to ResumeLogic.EpPos(190, 200))
        // Decoding the encoded map with two malformed entries appended yields just the original
        // two entries.
        assertEquals(m, ResumeLogic.decode(ResumeLogic.encode(m) + ",bad,1:x:2"))
        // 190 of 200 is 95%, past the 90% mark, so it is done. 100 of 200 is not.
        assertEquals(listOf(false, true), m.values.map { it.done })
        // Both S02E05 and 2x05 parse to season 2, episode 5, and a bare year gives null.
        assertEquals(listOf(2 to 5, 2 to 5, null), listOf("Dark S02E05", "Dark 2x05", "Dark 2021").map { ResumeLogic.seasonEp(it) })
    }

    @Test
    fun newEpisodesAreNoticedOnlyForSeriesThatGrew() {
        val r = NewEpisodeLogic.detect(
            mapOf("a" to 2, "b" to 3),
            listOf(Show("a", "A", listOf(1 to 1, 2 to 1, 1 to 9, 1 to 2)), Show("b", "B", listOf(1 to 1)), Show("c", "C", listOf(1 to 1))),
        )
        assertEquals(mapOf("a" to 4, "b" to 1, "c" to 1), r.known)
        // a grew from 2 to 4 episodes, so only it gets a notice. b shrank from 3 to 1 and c is
        // new, yet both counts are stored in known.
        assertEquals(listOf(NewEpisodeLogic.Notice("a", "A", 2, 1, 2)), r.notices)
    }

    private fun ch(id: String) = Item(id, Kind.LIVE, "Ch $id", null, "http://h/$id", null, "")
}
