/*
 * Builds the shared frame for sport hub pages and a team logo that falls back to text.
 * HubPageFrame stacks a header row, holding a back pill with title and subtitle, above
 * caller-supplied content, and moves focus once when the frame first enters composition. TeamLogo
 * stacks an abbreviation and a remote image in one fixed-size box.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.muted

@Composable
private fun HubPageFrame(title: String, subtitle: String = "", onBack: () -> Unit, initialFocus: FocusRequester? = null, titleVerbatim: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    // Focus the given target on entry, otherwise the back button
    val backFocus = remember { FocusRequester() }; LaunchedEffect(Unit) { runCatching { (initialFocus ?: backFocus).requestFocus() } }
    Column(Modifier.fillMaxSize().background(bg).padding(horizontal = DS.pageX, vertical = DS.pageY), verticalArrangement = Arrangement.spacedBy(14.dpx())) {
        Row(horizontalArrangement = Arrangement.spacedBy(18.dpx()), verticalAlignment = Alignment.CenterVertically) {
            // backFocus is attached here, so the entry focus request lands on this pill whenever
            // the caller passes no initialFocus.
            FilterPill("Zurück", false, onClick = onBack, modifier = Modifier.focusRequester(backFocus), icon = AIcon.Left)
            // weight(1f) gives the title column the rest of the row's width, so long titles end in
            // an ellipsis instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(title, color = Tok.textHi, fontWeight = FontWeight.ExtraBold, fontSize = 26.spx(), maxLines = 1, overflow = TextOverflow.Ellipsis, verbatim = titleVerbatim)
                // With the default blank subtitle the header shows only the title line; the
                // subtitle always passes verbatim = true, while the title uses titleVerbatim.
                if (subtitle.isNotBlank()) Text(subtitle, color = muted, fontSize = 15.spx(), maxLines = 1, overflow = TextOverflow.Ellipsis, verbatim = true)
            }
        }
        // Content runs in the outer column's scope, so it gets the same 14 dp spacing below the
        // header.
        content()
    }
}

@Composable
fun TeamLogo(url: String?, fallback: String, size: Dp) {
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        // The fallback is cut to three characters and uppercased, so "Bayern" shows as "BAY".
        if (fallback.isNotBlank()) Text(fallback.take(3).uppercase(), color = Tok.textMid, fontSize = 13.spx(), fontWeight = FontWeight.Bold, maxLines = 1, verbatim = true)
        // The image is drawn after the text, so it stacks on top of the abbreviation in the same
        // box.
        if (url != null) AsyncImage(url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    }
}
