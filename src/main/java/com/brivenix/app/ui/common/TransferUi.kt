/*
 * Provides a settings section that moves a backup between two devices over the local network, and
 * draws QR codes for it. TransferSection keeps one PhoneImport server for as long as it stays in
 * composition. Its backup, restore and crash callbacks are wired to Backup and ImportFiles.
 * Pressing the button starts the server, and the section then shows its URL, QR code and code. The
 * server is stopped by the end button and also when the section leaves composition.
 */
package com.brivenix.app.ui.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.Profiles
import com.brivenix.app.data.Backup
import com.brivenix.app.data.ImportFiles
import com.brivenix.app.domain.PhoneImport
import com.brivenix.app.domain.QrCode
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.settings.Hint
import com.brivenix.app.ui.settings.SectionTitle

/** Gerätewechsel: Sicherung im WLAN senden bzw. empfangen. */
@Composable
fun TransferSection(ctx: Context) {
    SectionTitle("Auf ein anderes Gerät übertragen")
    Hint("Verlauf, Weiterschauen, Favoriten, Listen und Einstellungen mitnehmen – z. B. vom Fire TV auf das Handy. Auf Wunsch auch die Playlists mit Zugangsdaten.")

    // This only becomes true when server.start() returns true, so a failed start leaves the start
    // button showing.
    var active by remember { mutableStateOf(false) }
    // The address is read once, when the section first composes; a null value shows the no-WLAN
    // message instead of the URL.
    val ip = remember { PhoneImport.localIp() }
    // Remembered so that the same server, with its port and code, survives recomposition.
    val server = remember {
        PhoneImport {}.also {
            it.setBackup { strip -> Backup.exportText(ctx, strip) }
            // A restore counts as successful when restoreText returns zero or more. On success the
            // restart is posted to the main looper 1500 ms later, and the callback returns ok
            // right away, before that restart runs.
            it.setRestore { text ->
                val ok = Backup.restoreText(ctx, text) >= 0
                if (ok) Handler(Looper.getMainLooper())
                    .postDelayed({ Profiles.restart(ctx) }, 1500)
                ok
            }
            it.setCrash { ImportFiles.crashText(ctx) }
        }
    }
    // Keyed on Unit, so the server is stopped once, when the section leaves composition.
    DisposableEffect(Unit) { PhoneImportDisposer(server) }

    if (!active) {
        PillButton("Übertragung im WLAN starten", icon = AIcon.Phone) { active = server.start() }
    } else {
        Column(
            Modifier
                .clip(RoundedCornerShape(DS.radiusM))
                .background(Color(0x14FFFFFF))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (ip == null) {
                Text("Das Gerät ist nicht mit einem WLAN verbunden.", color = Color(0xFFFFB86B), fontSize = 16.sp)
            } else {
                // The URL is built from the local address, the server's port and the path
                // /transfer.
                val url = "http://$ip:${server.port}/transfer"
                Text("Am Handy (im selben WLAN) öffnen:", color = muted, fontSize = 15.sp)
                Text(url, color = accent2, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, selectable = true)
                QrWithLabel(url)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("Code", color = muted, fontSize = 16.sp)
                    Text(server.code, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, selectable = true)
                }
                Text("Altes Gerät: Sicherung herunterladen. Neues Gerät: hier ebenfalls starten "
                        + "und die Datei einspielen. Danach startet die App neu.", color = muted, fontSize = 14.sp)
            }
            // Stops the same remembered server instance, so pressing start again calls start() on
            // it once more.
            PillButton("Übertragung beenden") { server.stop(); active = false }
        }
    }
}

/** Rendert den QR-Code als Bild: schwarze Module auf Weiß mit Ruhezone. */
@Composable
fun QrImage(text: String, size: Dp = 160.dp) {
    // The matrix is re-encoded only when the text changes; a null result makes the composable
    // return and draw nothing.
    val matrix = remember(text) { QrCode.encode(text) } ?: return
    Canvas(
        modifier = Modifier.size(size).clip(RoundedCornerShape(8.dp)).background(Color.White),
    ) {
        // Each module's side is the canvas's shorter side divided by the matrix size plus 4. For
        // example, a 21-module matrix gives 25 units, so every module is 1/25 of the side, and
        // dark modules are shifted 2 modules in from the edge.
        val total = matrix.size + 4 // 2 Module Ruhezone rundum
        val m = this.size.minDimension / total
        for (y in matrix.indices) for (x in matrix[y].indices) {
            // Each square is drawn 2% larger than a module so that neighbouring dark squares
            // overlap instead of leaving thin gaps between them.
            if (matrix[y][x]) drawRect(
                Color.Black,
                topLeft = Offset((x + 2) * m, (y + 2) * m),
                size = Size(m * 1.02f, m * 1.02f),
            )
        }
    }
}

/**
 * Shows the QR code beside a caption. With scanLabel true, the caption begins with "Oder" ("Or"),
 * for use next to a written URL.
 */
@Composable
fun QrWithLabel(text: String, size: Dp = 160.dp, scanLabel: Boolean = true) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        QrImage(text = text, size = size)
        Text(if (scanLabel) "Oder mit der Handy-Kamera scannen" else "Mit der Handy-Kamera scannen", color = muted, fontSize = 15.sp)
    }
}
