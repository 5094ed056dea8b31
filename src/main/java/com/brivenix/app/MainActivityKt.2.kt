/*
 * Provides the main screen's navigation and playback helpers, working on Compose state holders
 * passed in by the caller and on the shared objects AppNav, ZapContext and CatMemory. Item clicks
 * either start playback for live channels or push the item onto a stack of opened title screens.
 * Tab changes either switch the tab or, for tab 6, open the guide, which itself starts playback.
 * Before starting, movie playback may switch to another source based on saved preferences, the
 * device quality cap and known dead links.
 */
package com.brivenix.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.History
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.PlaybackPrefs
import com.brivenix.app.data.Sources
import com.brivenix.app.data.VariantPref
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.QualityLogic
import com.brivenix.app.domain.Variant
import com.brivenix.app.ui.browse.BrowseState
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.CatMemory
import com.brivenix.app.ui.common.CatReq
import com.brivenix.app.ui.common.DemoMode
import com.brivenix.app.ui.live.ZapContext
import com.brivenix.app.ui.player.PlayReq

// Staffel/Folge aus dem Titel, z. B. "S01E02".
private val SE_RE = Regex("S(\\d+)E(\\d+)")

/** Startseite gilt als "leerlaufend", wenn Tab 0 offen ist und nichts darüber liegt. */
private fun updateIdleHome(
    tab: MutableIntState,
    overlayOpen: MutableState<Boolean>,
    play: MutableState<PlayReq?>,
    top: MutableState<Any?>,
    browse: MutableState<BrowseState?>,
    catReq: MutableState<CatReq?>
) {
    // AppNav.idleHome changes only when this is called, so it stays stale until the next call
    // after any of these states changes.
    AppNav.idleHome = tab.intValue == 0 && !overlayOpen.value
        && play.value == null && top.value == null
        && browse.value == null && catReq.value == null
}

private fun pushTop(
    top: MutableState<Any?>,
    stack: SnapshotStateList<Any?>,
    next: Any?
) {
    // A null top is never pushed. Example: top A, push B gives stack [A] and top B.
    top.value?.let { stack.add(it) }
    top.value = next
}

private fun popTop(stack: SnapshotStateList<Any?>, top: MutableState<Any?>) {
    // removeLastOrNull yields null on an empty stack. Example: stack [A], top B gives top A and an
    // empty stack, and a second pop sets top to null.
    top.value = stack.removeLastOrNull()
}

/** Startet die Wiedergabe – bei Filmen mit Wahl der Quelle und Qualität. */
private fun startPlayback(
    context: Context,
    all: List<Item>,
    play: MutableState<PlayReq?>,
    item: Item,
    title: String,
    url: String,
    startMs: Long = 0
) {
    // Demo-Modus: nichts abspielen, keinen Verlauf schreiben.
    if (DemoMode.active) return
    // History stores the item id, not the variant URL that is finally chosen.
    History.add(context, item.id)
    // Only the first match counts. Example: "Show S01E02" gives season 1 and episode 2, while a
    // title without a match gives 0 and 0.
    val se = SE_RE.find(title)
    val season = se?.groupValues?.get(1)?.toIntOrNull() ?: 0
    val episode = se?.groupValues?.get(2)?.toIntOrNull() ?: 0
    // This uses cached metadata only, and a missing or non-positive id becomes 0.
    val tmdbId = MetaRepo.cached(item)?.tmdbId?.takeIf { it > 0 } ?: 0
    var actualUrl = url
    var fallbackNotice: String? = null
    // Quelle-zu-Quelle: alle Quellen dieses Films als Varianten.
    var variants: List<Variant> = emptyList()
    // Other kinds, and ids starting with "rec:", play the given URL with an empty variant list.
    if (item.kind == Kind.MOVIE && !item.id.startsWith("rec:")) {
        val alts = Sources.alternatives(item, all)
        if (alts.size > 1) {
            val asV = Sources.asVariants(alts)
            variants = asV
            // If the URL is not among the variants, curIdx falls back to 0, so the rank and the
            // notice then describe the first variant.
            val curIdx = asV.indexOfFirst { v -> v.url == url }.coerceAtLeast(0)
            val cap = PlaybackPrefs.cap(context)
            val bestIdx = QualityLogic.order(asV.map { v -> v.quality }, cap).first()
            val curRank = QualityLogic.rank(asV[curIdx].quality)
            val sticky = VariantPref.get(context, item.id)
            // bevorzugte Quelle zuerst (exaktes Label), sonst bevorzugte Qualität, sonst automatisch
            val byLabel = sticky.third?.let { lbl -> asV.indexOfFirst { v -> v.label == lbl }.takeIf { i -> i >= 0 } }
            val byQuality = sticky.first?.let { q -> asV.indexOfFirst { v -> v.quality == q }.takeIf { i -> i >= 0 } }
            when {
                // gemerkte Quelle, sofern sie nicht als tot bekannt ist
                byLabel != null && !DeadLinks.isDead(asV[byLabel].url) -> actualUrl = asV[byLabel].url
                // A remembered label is skipped when its link is dead, but a remembered quality is
                // used even if its link is dead.
                byQuality != null -> actualUrl = asV[byQuality].url
                // Auto: aktuelle Qualität über dem Geräte-Cap, die beste Variante passt
                PlaybackPrefs.quality == 0 && curRank > cap
                    && QualityLogic.rank(asV[bestIdx].quality) <= cap -> {
                    // auf bestIdx wechseln
                    actualUrl = asV[bestIdx].url
                    fallbackNotice = "${asV[curIdx].quality ?: "Diese Qualität"} passt nicht zu diesem Gerät – spiele ${asV[bestIdx].quality ?: "SD"}"
                }
                // This is reached only when no earlier branch matched. If every other source is
                // dead, the dead URL is kept and no notice is shown.
                DeadLinks.isDead(url) -> {
                    // startet Auto auf einer toten Quelle → eine nicht als tot bekannte Quelle
                    val alt = asV.indices.firstOrNull { i -> i != curIdx && !DeadLinks.isDead(asV[i].url) }
                    if (alt != null) { actualUrl = asV[alt].url; fallbackNotice = "Quelle gestört – spiele eine andere" }
                }
            }
        }
    }
    play.value = PlayReq(title, actualUrl, item.id, item.kind == Kind.LIVE, startMs, tmdbId, season, episode, variants, fallbackNotice)
}

/** Öffnet den TV-Guide für den zuletzt genutzten Sender, sonst den ersten. */
private fun openEpg(
    visibleChannels: List<Item>,
    context: Context,
    all: List<Item>,
    play: MutableState<PlayReq?>
) {
    // History ids are tried in order, and the first one found among the visible channels wins. An
    // empty channel list returns without changing anything.
    val first = History.ids.firstNotNullOfOrNull { id -> visibleChannels.firstOrNull { c -> c.id == id } }
        ?: visibleChannels.firstOrNull() ?: return
    AppNav.focusTab = -1
    ZapContext.list = visibleChannels
    ZapContext.key = "ALL"
    // The guide flag and zap list are set even when startPlayback returns early in demo mode.
    AppNav.openGuide = true
    startPlayback(context, all, play, first, first.title, first.url)
}

/** Hauptnavigation: wechselt den Tab. */
private fun goTab(
    visibleChannels: List<Item>,
    context: Context,
    all: List<Item>,
    play: MutableState<PlayReq?>,
    selected: MutableIntState,
    tabStamp: MutableIntState,
    t: Int
) {
    // Tab 6 leaves the selected tab and tabStamp unchanged.
    if (t == 6) { // Tab 6 öffnet den TV-Guide über den letzten Sender
        openEpg(visibleChannels, context, all, play); return
    }
    selected.intValue = t
    CatMemory.reset()        // jeder Tab-Wechsel startet auf seiner Übersicht
    // The stamp grows on every call, including a re-selection of the current tab, so it changes
    // even when the selected value does not.
    tabStamp.intValue += 1
}

/** Klick auf ein Karten-Item. */
private fun handleItemClick(
    context: Context,
    all: List<Item>,
    play: MutableState<PlayReq?>,
    browseSeries: MutableState<Any?>,
    browseTitleStack: SnapshotStateList<Any?>,
    it: Item
) {
    // Geöffnete Serien: neue Folgen gelten als gesehen.
    if (it.kind == Kind.SERIES) com.brivenix.app.data.NewEpisodes.dismiss(context, it.id)
    // The pending focus is set for every kind before routing.
    com.brivenix.app.ui.common.LastFocus.pending = it.id
    when (it.kind) {
        Kind.LIVE -> startPlayback(context, all, play, it, it.title, it.url)
        // alle anderen Arten kommen oben auf den Titel-Stapel
        else -> pushTop(browseSeries, browseTitleStack, it)
    }
}
