/*
 * Two shared layout pieces for hub screens: a title row that can carry a right-hand action pill,
 * and a bordered card that stacks its children. Both take colours from Tok and sizes from DS, dpx
 * and spx.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.trackFocus

// Section title with an optional action pill, shown only when both action and onAction are given.
@Composable
fun HubSectionTitle(text: String, raw: Boolean = false, action: String? = null, onAction: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the title take all leftover width, which pushes the pill to the right
        // edge; raw is passed to Text unchanged.
        Text(text, Modifier.weight(1f), Tok.textHi, spx(21), fontWeight = FontWeight.Bold, raw = raw)
        // The pill is never shown as selected, and trackFocus is attached so it can be focused.
        if (action != null && onAction != null) { FilterPill(action, false, Modifier.trackFocus(), icon = AIcon.Right, onClick = { onAction() }) }
    }
}

// Rounded card panel that lays out its content in a spaced column.
@Composable
fun HubPanel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // clip comes before background so the fill follows the rounded corners, and the border reuses
    // the same shape. padding comes last, so the content sits 16 scaled units inside the border,
    // with 8 between children.
    Column(modifier.clip(RoundedCornerShape(DS.radiusM)).background(Tok.card).border(1.dp, Tok.line, RoundedCornerShape(DS.radiusM)).padding(dpx(16)), verticalArrangement = Arrangement.spacedBy(dpx(8)), content = content)
}
