/*
 * Renders one card in the resume row from the entry/item pair at index. It builds a subtitle and a
 * progress fraction and wires focus restore, the remove action on favourite keys, and the open
 * action on click.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.brivenix.app.data.Entry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.ResumeLogic
import com.brivenix.app.ui.common.favKeys
import com.brivenix.app.ui.common.restoreFocus

@Composable
fun LazyItemScope.ResumeRowItem(
    index: Int,
    items: List<Pair<Entry, Item>>,
    grid: CardGrid,
    ctx: Context,
    onResume: (Entry, Item) -> Unit,
) {
    val (e, item) = items[index]
    // Stored season/episode, otherwise parsed from the title.
    val ep = if (e.season <= 0 && e.ep <= 0) ResumeLogic.seasonEp(e.title) else e.season to e.ep
    // Series with several seasons show S{n}; otherwise just "Folge N".
    val multiSeason = item.kind == Kind.SERIES &&
        item.episodes.any { it.season != (ep?.first ?: 1) }
    // The label is null whenever no season/episode pair is stored or parsed, and the fallback
    // below then applies.
    val label = ep?.let {
        if (multiSeason) "S${it.first} · Folge ${it.second}"
        else "Folge ${it.second}"
    }
    // Minutes use integer division: a pos of 1_500_000 shows "bei 25 Min", and anything under
    // 60_000 shows "bei 0 Min".
    val sub = when {
        // For movies show how far in we are.
        item.kind != Kind.SERIES -> "bei ${e.pos / 60_000} Min"
        // Next-up entry.
        e.next && label != null -> "Als Nächstes: $label"
        // A parsed label wins over the title. Without one, the item title is stripped from the
        // front, so "Dark – Pilot" becomes "– Pilot".
        label != null -> label
        else -> e.title.removePrefix(item.title).trim()
    }
    // A pos of 30 with a dur of 120 gives 0.25. A pos past dur is clamped to 1, and a dur of 0
    // gives 0.
    val prog = if (e.dur > 0) (e.pos.toFloat() / e.dur).coerceIn(0f, 1f) else 0f
    // remember keeps each action instance until its keys change, so recompositions reuse the same
    // modifier and click handler.
    WideCard(
        item, sub, prog,
        modifier = Modifier.width(grid.wide)
            .restoreFocus(item.id)
            .favKeys(remember(ctx, e) { ResumeRemoveAction(ctx, e) }),
        onClick = remember(onResume, e, item) { ResumeOpenAction(onResume, e, item) },
    )
}
