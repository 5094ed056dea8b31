/*
 * Supports the backup-server part of a playlist form: a numbered step row, a check on backup host
 * entries, an editable list seeded from saved entries, and one input field per entry. backupList
 * builds the observable list that BackupFields then edits in place, so each change recomposes the
 * fields and their health lines.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.HostFailoverLogic
import com.brivenix.app.i18n.Text

/**
 * Setting the shared flag to false recomposes every reader of this state.
 */
private fun phoneCardDismiss(state: MutableState<Boolean>) {
    state.value = false
}

@Composable
private fun Step(n: Int, text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // A 50% corner radius on a square box draws a circular badge.
        Box(
            Modifier.size(28.dp).clip(RoundedCornerShape(50)).background(accent1),
            contentAlignment = Alignment.Center,
        ) {
            Text(n.toString(), color = onAccent, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Text(
            text,
            color = Color.White,
            fontSize = 17.sp,
            lineHeight = 24.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}

// Blank entries are allowed; every other entry must normalize to a valid host.
fun backupsValid(b: List<String>): Boolean =
    b.all { it.isBlank() || HostFailoverLogic.normalize(it) != null }

fun backupList(saved: List<String>): SnapshotStateList<String> {
    val l = mutableStateListOf<String>()
    l.addAll(saved)
    // With nothing saved, one blank entry is added so the form always shows a field, and
    // backupsValid accepts a blank entry.
    if (l.isEmpty()) l.add("")
    return l
}

@Composable
fun BackupFields(list: SnapshotStateList<String>) {
    for (i in list.indices) {
        // Keyed on list and index, the write-back lambda is kept across recompositions; index 1
        // gets the label "Backup-Server 2 (optional)".
        val onChange = remember(list, i) { { value: String -> list[i] = value } }
        Field(list[i], onChange, "Backup-Server ${i + 1} (optional)")
        HostHealthLine(list[i])
    }
}
