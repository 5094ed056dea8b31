/*
 * Person page: photo, name, department, birthday and place of birth, the biography (TMDb), and
 * the filmography limited to titles in the playlist (ownedCastList: LibMatch over the person's
 * titles, the title the page was opened from first). Choosing a title opens its detail; Back
 * leaves the page.
 */
package com.brivenix.app.ui.detail

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.PersonInfo
import com.brivenix.app.data.PersonRef
import com.brivenix.app.data.PersonRepo
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.ArtImage
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.PosterCard
import com.brivenix.app.ui.common.SectionHeader
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.surf2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Person page for [person]; [onItem] opens a title of the playlist, [onBack] leaves. */
@Composable
fun PersonScreen(person: PersonRef, items: List<Item>, onItem: (Item) -> Unit, onBack: () -> Unit) {
    // Back leaves the page at any time, including while the person is still loading.
    BackHandler { onBack() }
    // These three states are keyed by person.id, so opening another person starts again from no
    // info, loading and no titles, with no leftovers from the last page.
    var info by remember(person.id) { mutableStateOf<PersonInfo?>(null) }
    var loading by remember(person.id) { mutableStateOf(true) }
    var owned by remember(person.id) { mutableStateOf<List<Item>>(emptyList()) }
    // The fetch runs once per person id. The items list is not a key, so a playlist change while
    // the page is open does not recompute the titles.
    LaunchedEffect(person.id) {
        val p = PersonRepo.person(person.id)
        info = p
        // Matching the person's titles against the playlist runs on the Default dispatcher. It
        // runs only when the fetch returned info; with null, owned stays empty.
        if (p != null) owned = withContext(Dispatchers.Default) { ownedCastList(items, p, person) }
        // This is cleared even when the fetch returned null, so the message branch below can show
        // why there is nothing.
        loading = false
    }
    // The title last opened from this page gets the focus back on return, else the first one.
    val firstReq = remember { FocusRequester() }
    val backReq = remember { FocusRequester() }
    // The value under "person|id" is written by a card's onClick just before it opens a title. It
    // is read here on the way back, to pick the card that gets the focus.
    val last = DetailFocus.last["person|" + person.id]
    // The effect re-runs when loading ends or the title list changes. It returns early while
    // loading, so the focus is never set on an empty grid that is about to fill.
    LaunchedEffect(loading, owned) {
        if (loading) return@LaunchedEffect
        // Waiting one frame lets the grid compose its cards and attach the requesters.
        // requestFocus fails when no node carries the requester, and runCatching swallows that.
        withFrameNanos { }
        // With titles the focus goes to the card at restoreIdx. Without titles it goes to the Back
        // button, which carries backReq.
        runCatching { if (owned.isNotEmpty()) firstReq.requestFocus() else backReq.requestFocus() }
    }
    val p = info
    // indexOfFirst gives -1 when no card was opened or that title is gone, and coerceAtLeast turns
    // that into the first card. With ids [a, b, c] and last b the result is 1; with last z it is
    // 0.
    val restoreIdx = owned.indexOfFirst { it.id == last }.coerceAtLeast(0)
    LazyVerticalGrid(
        columns = GridCells.Adaptive(160.dp),
        modifier = Modifier.fillMaxSize().background(bg),
        contentPadding = PaddingValues(horizontal = DS.pageX, vertical = DS.pageY),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header spans the whole line whatever number of 160 dp columns fits.
        item(key = "head", span = { GridItemSpan(maxLineSpan) }) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(28.dp)) {
                Box(
                    Modifier.width(200.dp).height(300.dp).clip(RoundedCornerShape(DS.radiusM)).background(surf2),
                    contentAlignment = Alignment.Center,
                ) {
                    // The initials come from the first two non-blank words. "Anna  Maria Schmidt"
                    // gives "AM"; the filter drops the empty piece left by the double space. The
                    // photo drawn above covers them when there is one.
                    val initials = person.name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1) }
                    Text(initials, raw = true, color = muted, fontSize = 48.sp, fontWeight = FontWeight.Bold)
                    (p?.photo ?: person.photo)?.let { ArtImage(it, person.name, Modifier.fillMaxSize(), ContentScale.Crop) }
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The fetched name is used unless it is null or blank; then the name from the
                    // reference stands.
                    Text(p?.name?.ifBlank { null } ?: person.name, raw = true, color = Color.White, fontSize = 34.sp,
                        fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // Missing facts drop out. The department is translated, and the birthday gets
                    // a translated prefix.
                    val facts = listOfNotNull(
                        p?.dept?.let { Lang.tr(it) },
                        p?.born?.let { Lang.tr("Geboren") + " " + it },
                        p?.place,
                    )
                    // When all three facts are missing, the line is left out.
                    if (facts.isNotEmpty()) Text(facts.joinToString("  ·  "), raw = true, color = Tok.TextMid, fontSize = 16.sp)
                    // Loading wins over everything. Without info, a repository error comes first,
                    // then a text that depends on whether metadata is switched on. Info without a
                    // bio shows nothing here.
                    when {
                        loading -> Text("Lade …", color = muted, fontSize = 16.sp)
                        p == null -> Text(
                            PersonRepo.lastError ?: if (MetaRepo.enabled()) "Keine Angaben gefunden" else "Metadaten sind aus",
                            color = muted, fontSize = 16.sp,
                        )
                        p.bio != null -> Text(p.bio, raw = true, color = Tok.TextMid, fontSize = 16.sp, lineHeight = 23.sp,
                            maxLines = 12, overflow = TextOverflow.Ellipsis)
                    }
                    // backReq takes the focus when the person has no titles in the playlist.
                    PillButton("Zurück", Modifier.focusRequester(backReq), onClick = onBack)
                }
            }
        }
        item(key = "filmo", span = { GridItemSpan(maxLineSpan) }) {
            Column {
                SectionHeader("In deiner Playlist")
                // The empty message waits for the load, so it does not flash before the titles
                // arrive.
                if (!loading && owned.isEmpty()) Text("Keine Titel dieser Person in der Playlist", color = muted, fontSize = 15.sp)
            }
        }
        // Cards are keyed by item id, so owned must not hold the same id twice.
        items(owned.size, key = { owned[it].id }) { i ->
            val it = owned[i]
            // The id is stored before onItem navigates away, so the return lands on this card.
            PosterCard(
                item = it,
                onClick = { DetailFocus.last["person|" + person.id] = it.id; onItem(it) },
                modifier = if (i == restoreIdx) Modifier.focusRequester(firstReq) else Modifier,
            )
        }
    }
}
