/*
 * Row helpers of the settings pages: a section title, a hint paragraph, a row that picks one of
 * several options in a popup, an on/off row, a pill that asks for a second press before it acts,
 * and a selectable chip. Each row is one focusable surface that shows the focus fill and ink while
 * focused and reports the new value through its callback; the rows keep no setting themselves.
 */
package com.brivenix.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import com.brivenix.app.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.OptionPopup
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.muted

import kotlinx.coroutines.delay

// Rows are capped at this width so that labels and values stay close on wide screens.
private val RowMaxWidth = 900.dp

/** Heading of a settings section. */
@Composable
fun SectionTitle(text: String) {
    Text(text, Modifier.padding(top = 18.dp, bottom = 4.dp), color = Color.White, fontSize = 20.sp,
        fontWeight = FontWeight.Bold)
}

/** Explanation under a setting, in the muted colour. */
@Composable
fun Hint(text: String) {
    Text(text, Modifier.widthIn(max = RowMaxWidth).padding(vertical = 4.dp), color = muted,
        fontSize = 14.sp, lineHeight = 20.sp)
}

/** Focusable settings row: label (with an optional line under it) on the left, [end] on the right. */
@Composable
private fun SettingRow(
    label: String,
    sub: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    end: @Composable (ink: Color) -> Unit,
) {
    var f by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier
            .fillMaxWidth()
            .widthIn(max = RowMaxWidth)
            .clip(shape)
            .background(if (f) DS.focusFill else Color(0x12FFFFFF))
            .onFocusChanged { f = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(label, color = if (f) DS.focusInk else Color.White, fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold)
            if (sub != null) {
                Text(sub, color = if (f) DS.focusInk.copy(alpha = 0.7f) else muted, fontSize = 13.sp,
                    lineHeight = 18.sp)
            }
        }
        end(if (f) DS.focusInk else Color.White)
    }
}

/**
 * Row showing [label] and the current [value]; OK opens the [options] with [selectedIndex] ticked,
 * and a pick calls [onChange] with the index.
 */
@Composable
fun SelectRow(label: String, value: String, options: List<String>, selectedIndex: Int, onChange: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    var refocus by remember { mutableStateOf(false) }
    val self = remember { FocusRequester() }
    // Closing the popup hands the focus back to this row.
    LaunchedEffect(refocus) {
        if (refocus) { runCatching { self.requestFocus() }; refocus = false }
    }
    Box {
        SettingRow(label, null, Modifier.focusRequester(self), onClick = { open = true }) { ink ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(value, color = ink, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                AppIcon(AIcon.Caret, ink, size = 14.dp)
            }
        }
        if (open) {
            OptionPopup(options, selectedIndex, { open = false; refocus = true }) { i ->
                open = false; refocus = true
                onChange(i)
            }
        }
    }
}

/** On/off row with an optional [hint] line; OK calls [onChange] with the opposite of [checked]. */
@Composable
fun ToggleRow(label: String, hint: String?, checked: Boolean, onChange: (Boolean) -> Unit) {
    SettingRow(label, hint, onClick = { onChange(!checked) }) { ink ->
        // Switch: accent track with the knob on the right when on, faint track with it left when off.
        Box(
            Modifier
                .width(46.dp)
                .height(26.dp)
                .clip(CircleShape)
                .background(if (checked) accent1 else ink.copy(alpha = 0.2f))
                .padding(3.dp),
            contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
        ) {
            Box(Modifier.size(20.dp).clip(CircleShape).background(Color.White))
        }
    }
}

/**
 * Pill for an action that cannot be undone: the first press asks "Sicher?" and only a second
 * press within four seconds calls [onConfirm]; moving the focus away cancels the question.
 */
@Composable
fun ConfirmPill(label: String, onConfirm: () -> Unit) {
    var armed by remember { mutableStateOf(false) }
    var f by remember { mutableStateOf(false) }
    LaunchedEffect(armed) {
        if (armed) { delay(4_000); armed = false }
    }
    val shape = RoundedCornerShape(50)
    Row(
        Modifier
            .clip(shape)
            .background(if (f) DS.focusFill else if (armed) DS.danger.copy(alpha = 0.25f) else Color(0x1AFFFFFF))
            .border(1.dp, if (armed && !f) DS.danger else Color.Transparent, shape)
            .onFocusChanged { f = it.isFocused; if (!it.isFocused) armed = false }
            .clickable {
                if (armed) { armed = false; onConfirm() } else armed = true
            }
            .padding(horizontal = 18.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val ink = if (f) DS.focusInk else if (armed) DS.danger else Color.White
        AppIcon(if (armed) AIcon.Warning else AIcon.Refresh, ink, size = 16.dp)
        Text(if (armed) "Sicher? Zum Bestätigen nochmal drücken" else label, color = ink, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Selectable chip: selected = accent tint, border and tick; focused = focus fill. */
@Composable
fun ChoiceChip(label: String, selected: Boolean, onClick: () -> Unit) {
    var f by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(50)
    Row(
        Modifier
            .height(42.dp)
            .clip(shape)
            .background(if (f) DS.focusFill else if (selected) accent1.copy(alpha = 0.22f) else Color(0x1AFFFFFF))
            .border(1.dp, if (f) DS.focusFill else if (selected) accent1 else Color.Transparent, shape)
            .onFocusChanged { f = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (selected) AppIcon(AIcon.Check, if (f) DS.focusInk else accent1, size = 16.dp)
        Text(label, color = if (f) DS.focusInk else Color.White, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}
