/*
 * Small status badge in the top corner of the screens: it shows while the Classifier recognises
 * genres in the background and disappears when it is done. Screens with their own controls in that
 * corner keep room for it while it shows, measured from MetaBadgeWidth.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import com.brivenix.app.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.data.Classifier

/** Fixed width of the badge. */
val MetaBadgeWidth = 250.dp

/** Shows "Genres werden erkannt …" with a spinner while the Classifier runs; nothing otherwise. */
@Composable
fun MetaBadge(modifier: Modifier = Modifier) {
    if (!Classifier.running) return
    val shape = RoundedCornerShape(50)
    Row(
        modifier
            .width(MetaBadgeWidth)
            .clip(shape)
            .background(Tok.glassStrong)
            .border(1.dp, Tok.Line, shape)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spinner(accent2, Modifier.size(16.dp))
        Text("Genres werden erkannt …", color = Tok.TextMid, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
