/*
 * Cast or crew card of the detail screen: a round photo (initials when TMDb has none), the name
 * and the role. Focus scales it and rings the photo in the accent; OK opens the person page.
 */
package com.brivenix.app.ui.detail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.Person
import com.brivenix.app.data.focusScale
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.ArtImage
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.surf2

/** Person card; "Jane Doe" without photo shows "JD". */
@Composable
internal fun PersonCard(person: Person, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Tracks whether the card holds focus; it drives both the scale and the photo ring.
    var f by remember { mutableStateOf(false) }
    // The card scales to focusScale(1.08f) while focused. Because this happens in graphicsLayer,
    // the card still measures 120 dp wide for its row.
    val s by animateFloatAsState(if (f) focusScale(1.08f) else 1f, label = "person")
    Column(
        modifier
            .width(120.dp)
            .graphicsLayer { scaleX = s; scaleY = s }
            .onFocusChanged { f = it.isFocused }
            .clickable(onClick = onClick)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The border stays 3 dp wide and is only transparent when unfocused, so gaining focus
        // changes the ring's colour without resizing anything.
        Box(
            Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(surf2)
                .border(3.dp, if (f) accent2 else Color.Transparent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Initials come from splitting on spaces, dropping blank pieces, and taking the first
            // character of the first two words. "Jane Doe" gives "JD", "Cher" gives "C", and "jane
            // doe" gives "jd", since nothing is uppercased.
            val initials = person.name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1) }
            // The initials are drawn before the photo, so a present photo covers them.
            Text(initials, raw = true, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            // Only a non-null photo is drawn, and it uses the person's name as its description.
            if (person.photo != null) ArtImage(person.photo, person.name, Modifier.fillMaxSize(), ContentScale.Crop)
        }
        // The name is centred and may wrap to two lines before it is ellipsized.
        Text(
            person.name, raw = true, modifier = Modifier.padding(top = 8.dp), color = Color.White,
            fontSize = 14.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
            maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        // The role line is left out entirely when role is null.
        person.role?.let {
            Text(it, raw = true, color = muted, fontSize = 12.sp, textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
