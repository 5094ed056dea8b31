/*
 * Supports reordering favourite tiles. favMoveActions turns a tile's position in the visible list
 * into move actions, and FavReorderMenu shows them in a popup with a removal entry. Each move
 * first marks the tile in FavFocus, then asks Library to reorder. followFav, placed on each tile,
 * watches FavFocus and moves focus to the matching tile once it is marked fresh.
 */
package com.brivenix.app.ui.common

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import com.brivenix.app.data.Library
import com.brivenix.app.domain.Item

/** Holt nach einem Umsortieren den Fokus auf die verschobene Kachel, sobald [FavFocus] frisch
 *  auf sie zeigt. */
@Composable
fun Modifier.followFav(itemId: String): Modifier {
    val req = remember { FocusRequester() }
    LaunchedEffect(itemId) {
        snapshotFlow { FavFocus.id }.collect { f ->
            if (f == itemId && FavFocus.isFresh()) {
                // The request waits 200 ms; runCatching keeps a failed requestFocus, such as one
                // on a requester not yet attached, from ending the collection.
                kotlinx.coroutines.delay(200)
                runCatching { req.requestFocus() }
                // Consuming only after the attempt means only the tile whose id matched clears the
                // mark.
                FavFocus.consume(itemId)
            }
        }
    }
    return this.focusRequester(req)
}

/** Verschiebe-Aktionen (nach oben, nach unten, an den Anfang) für [item] innerhalb von [shown];
 *  leer, wenn [item] dort nicht vorkommt. */
fun favMoveActions(ctx: Context, item: Item, shown: List<Item>): List<Triple<String, AIcon, () -> Unit>> {
    val ids = shown.map { it.id }; val i = ids.indexOf(item.id); if (i < 0) return emptyList()
    return buildList {
        // Marking the tile before the reorder lets followFav refocus it once the new order
        // recomposes.
        if (i > 0) add(Triple("Nach oben verschieben", AIcon.Up) { FavFocus.follow(item.id); Library.moveFav(ctx, ids, item.id, -1) })
        if (i < ids.lastIndex) add(Triple("Nach unten verschieben", AIcon.Down) { FavFocus.follow(item.id); Library.moveFav(ctx, ids, item.id, 1) })
        // Index 1 is excluded because there moving up one place already reaches the top, so "to
        // top" would duplicate "up".
        if (i > 1) add(Triple("An den Anfang verschieben", AIcon.Up) { FavFocus.follow(item.id); Library.favToTop(ctx, ids, item.id) })
    }
}

/** Reihenfolge-Dialog einer Favoriten-Kachel, ergänzt um einen Eintrag zum Entfernen aus den
 *  Favoriten. Bei jeder Auswahl wird zuerst [onClose] aufgerufen. */
@Composable
fun FavReorderMenu(item: Item, shown: List<Item>, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val acts = favMoveActions(ctx, item, shown) +
        Triple("Aus Favoriten entfernen", AIcon.Star) { Library.toggleFav(ctx, item.id) }
    OptionPopup(acts.map { it.first }, -1, onClose, acts.map { it.second }) { i ->
        onClose(); acts[i].third()
    }
}
