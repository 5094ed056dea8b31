/*
 * Renders one row of the detail screen's episode list, given a row index within the currently
 * shown group of episodes. Each call works out the episode, its index across the whole series, its
 * metadata, the chosen source variant and its saved position. It then builds four callbacks and
 * hands all of them to EpisodeRow: a preview key handler, a focus recorder, a seen toggle and a
 * play action. Each callback is stored in the composer's slot table and rebuilt only when a value
 * it captures changes. The focus and seen callbacks write into state shared with the rest of the
 * screen (epFocusIdx, focusedIdxState, progVerState), so other parts of the screen see those
 * changes.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import com.brivenix.app.data.EpMeta
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.EpisodeLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.ResumeLogic
import com.brivenix.app.domain.Variant
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

/**
 * Item content of the episode list in DetailScreenFull: renders one EpisodeRow per episode,
 * with remembered key, focus, seen-toggle and play callbacks.
 */
internal class DetailScreenFullItemsIndexedContent(
    private val items: List<Episode>,
    private val group: EpisodeLogic.Group?,
    private val progress: Map<Long, ResumeLogic.EpPos>,
    private val groups: List<EpisodeLogic.Group>,
    private val gi: Int,
    private val targetIdx: IntArray,
    private val anchorState: MutableIntState,
    private val seasons: List<String>,
    private val seasonState: MutableIntState,
    private val enterAtEnd: BooleanArray,
    private val startFirst: BooleanArray,
    private val scope: CoroutineScope,
    private val seasonRowState: LazyListState,
    private val groupRowState: LazyListState,
    private val epFocusIdx: IntArray,
    private val focusedIdxState: MutableIntState,
    private val viewModel: DetailViewModel,
    private val item: Item,
    private val resumeSE: Pair<Int, Int>?,
    private val progVerState: MutableIntState,
    private val onPlay: (Variant, Item, Episode) -> Unit,
    private val epMetas: List<EpMeta>,
    private val qCap: Int,
    private val prefQState: MutableState<String?>,
    private val prefLangState: MutableState<String?>,
    private val prefLabelState: MutableState<String?>,
    private val epReqs: HashMap<Int, FocusRequester>,
    private val refocusEpState: MutableState<Boolean>,
    private val seasonReq: FocusRequester,
    private val groupReq: FocusRequester,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Called once per visible row with the lazy item scope, the row index, the composer and
     * caller-supplied change flags, which have the shape of an itemsIndexed item content.
     */
    override fun invoke(
        itemScope: LazyItemScope,
        i: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // The two low bit fields of changed describe itemScope (mask 6) and i (mask 0x30); when a
        // field is zero the caller gave no hint, so the composer is asked and 4 or 32 marks
        // changed, 2 or 16 marks unchanged.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.changed(itemScope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(i)) 32 else 16
        }
        // The body is skipped only when the masked flags equal 0x92, meaning both parameters are
        // unchanged and the 0x80 bit is set; otherwise the previous output is reused through
        // skipToGroupEnd. For example, with changed = 0 and nothing changed, dirty = 0x12, and
        // 0x12 and 0x93 is 0x12, not 0x92, so the row is still recomposed.
        if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)",
                )
            }
            // The index comes from the list's own itemsIndexed call, so it is expected to be in
            // range for items.
            val episode = items.get(i)
            // Everything up to endReplaceGroup forms one replaceable group, so the remember slots
            // below keep a stable position within this row.
            composer.startReplaceGroup(1306231163)
            sourceInformation(
                composer,
                "CN(j,ep)*803@50216L921,813@51185L37,814@51275L391,820@51701L67,799@49941L1827:DetailScreen.kt#ixamf5",
            )
            // Converts the row index into a series-wide index by offsetting it with the group's
            // start. For a group starting at 20, row 3 gives 23, and with no group it is just i.
            // This index keys the focus requester and the focused-index state.
            val gEp = (group?.from ?: 0) + i
            val meta =
                detailScreenFullMetaOf(
                    group,
                    epMetas,
                    episode,
                )
            val variant =
                detailScreenFullPick(
                    qCap,
                    prefQState,
                    prefLangState,
                    prefLabelState,
                    episode,
                )
            // Null when the episode has no saved progress; the lookup key is built from season and
            // episode number, the same key the seen toggle uses.
            val pos = progress.get(ResumeLogic.key(episode.season, episode.num))
            val focusModifier = Modifier.focusRequester(detailScreenFullEpReq(epReqs, gEp))

            sourceInformationMarkerStart(composer, -1066229190, "CC(remember):DetailScreen.kt#9igjgp")
            // Any change to the inputs captured by the key handler forces a new handler; otherwise
            // the instance already stored in this slot is reused.
            val keyInvalid =
                composer.changedInstance(groups) or composer.changed(gi) or
                    composer.changedInstance(targetIdx) or composer.changed(anchorState) or
                    composer.changedInstance(seasons) or composer.changed(seasonState) or
                    composer.changedInstance(enterAtEnd) or composer.changedInstance(startFirst) or
                    composer.changedInstance(scope) or composer.changed(seasonRowState) or
                    // the row index is either known to have changed or is checked against the slot table
                    ((((dirty and 0x70) xor 0x30) > 32 && composer.changed(i)) || (dirty and 0x30) == 32) or
                    composer.changed(groupRowState)
            var keyHandler = composer.rememberedValue()
            if (keyInvalid || keyHandler === Composer.Empty) {
                keyHandler =
                    DetailScreenFullItemsIndexedKeyPreviewHandler(
                        groups,
                        gi,
                        i,
                        targetIdx,
                        anchorState,
                        refocusEpState,
                        seasons,
                        enterAtEnd,
                        startFirst,
                        seasonState,
                        scope,
                        seasonRowState,
                        seasonReq,
                        groupRowState,
                        groupReq,
                    )
                composer.updateRememberedValue(keyHandler)
            }
            @Suppress("UNCHECKED_CAST")
            val onKey = keyHandler as (KeyEvent) -> Boolean
            sourceInformationMarkerEnd(composer)
            // Preview handling lets the key handler see D-pad events before the row's own
            // children, so it can move focus to the season or group rows.
            val rowModifier = focusModifier.onPreviewKeyEvent(onKey)

            sourceInformationMarkerStart(composer, -1066199066, "CC(remember):DetailScreen.kt#9igjgp")
            // The focus handler captures gEp, so it must be rebuilt when the row maps to a
            // different series-wide index.
            val focusInvalid =
                composer.changedInstance(epFocusIdx) or composer.changed(gEp) or
                    composer.changed(focusedIdxState)
            var focusHandler = composer.rememberedValue()
            if (focusInvalid || focusHandler === Composer.Empty) {
                // epFocusIdx holds the index in a plain array that can be read without
                // recomposition, while focusedIdxState notifies composables that read it.
                val handler: () -> Unit = {
                    epFocusIdx[0] = gEp
                    focusedIdxState.intValue = gEp
                }
                focusHandler = handler
                composer.updateRememberedValue(focusHandler)
            }
            @Suppress("UNCHECKED_CAST")
            val onFocused = focusHandler as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1066195832, "CC(remember):DetailScreen.kt#9igjgp")
            val seenInvalid =
                composer.changedInstance(episode) or composer.changedInstance(progress) or
                    composer.changedInstance(viewModel) or composer.changedInstance(item) or
                    composer.changed(resumeSE) or composer.changed(progVerState)
            var seenHandler = composer.rememberedValue()
            if (seenInvalid || seenHandler === Composer.Empty) {
                // Seen means a stored position greater than zero, and the handler asks the view
                // model to flip that state. It passes the resume episode's key so that marking the
                // resume episode as seen also clears the resume entry. The handler then bumps
                // progVerState so anything keyed on that version picks up the new progress.
                val handler: () -> Unit = {
                    val key = ResumeLogic.key(episode.season, episode.num)
                    val seen = progress.get(key)?.let { it.position > 0 } ?: false
                    viewModel.toggleEpisodeSeen(
                        item.id,
                        key,
                        seen,
                        resumeSE?.let { ResumeLogic.key(it.first, it.second) },
                    )
                    progVerState.intValue += 1
                }
                seenHandler = handler
                composer.updateRememberedValue(seenHandler)
            }
            @Suppress("UNCHECKED_CAST")
            val onToggleSeen = seenHandler as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1066182524, "CC(remember):DetailScreen.kt#9igjgp")
            // The play action captures the variant chosen in this composition, so a change in the
            // picked variant rebuilds it.
            val playInvalid =
                composer.changed(onPlay) or composer.changed(variant) or
                    composer.changedInstance(item) or composer.changedInstance(episode)
            var playHandler = composer.rememberedValue()
            if (playInvalid || playHandler === Composer.Empty) {
                val handler: () -> Unit = { onPlay(variant, item, episode) }
                playHandler = handler
                composer.updateRememberedValue(playHandler)
            }
            @Suppress("UNCHECKED_CAST")
            val onPlayEpisode = playHandler as () -> Unit
            sourceInformationMarkerEnd(composer)

            // The trailing 0 passes no change hints, so EpisodeRow checks its own parameters
            // itself.
            EpisodeRow(
                episode,
                meta,
                variant,
                pos,
                rowModifier,
                onFocused,
                onToggleSeen,
                onPlayEpisode,
                composer,
                0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
