/*
 * Shows the full-screen wait view while startup checks the device, the playlist and the accounts,
 * choosing its message from the step and attempt in NovaUiState. Download figures come straight
 * from the shared PlaylistStore object, so the percentage and source lines appear only during the
 * PLAYLIST step while a load is running.
 */
package com.brivenix.app.ui.startup

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.R
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.NovaStartupStep
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.BrandMark
import com.brivenix.app.ui.common.KeepScreenOn
import com.brivenix.app.ui.common.NovaBrand

@Composable
fun NovStartupScreen(state: NovaUiState) {
    BackHandler(enabled = false) {}
    KeepScreenOn("startup-validation", true)
    // Download fraction, only known while a playlist download with a known size is running
    val progress = if (state.step == NovaStartupStep.PLAYLIST && PlaylistStore.loading && PlaylistStore.totalBytes > 0 && !PlaylistStore.downloadDone) {
        (PlaylistStore.bytesRead.toFloat() / PlaylistStore.totalBytes.toFloat()).coerceIn(0f, 1f)
    } else null
    // The column is capped at 560dp and then takes 84% of that cap, so a 1000dp-wide screen gives
    // 470.4dp and a 400dp screen gives 336dp.
    Box(Modifier.fillMaxSize().background(NovaBrand.background), Alignment.Center) {
        Column(Modifier.widthIn(max = 560.dp).fillMaxWidth(0.84f), verticalArrangement = Arrangement.spacedBy(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            BrandMark(Modifier.size(70.dp))
            Text(stringResource(R.string.nov_startup_title), color = Color.White, fontSize = 29.sp, fontWeight = FontWeight.Bold, translate = true)
            // Each of the three startup steps maps to its own status message.
            Text(stringResource(when (state.step) { NovaStartupStep.DEVICE -> R.string.nov_startup_device; NovaStartupStep.PLAYLIST -> R.string.nov_startup_playlist; NovaStartupStep.ACCOUNT -> R.string.nov_startup_accounts }), color = Color(0xFFA1A1AA), fontSize = 18.sp, translate = true)
            NovaGlowProgress(progress)
            // The percentage is truncated, not rounded, so a fraction of 0.999 shows 99 and 100
            // appears only once bytesRead reaches totalBytes.
            if (progress != null) Text(stringResource(R.string.nov_startup_percent, (progress * 100).toInt()), color = NovaBrand.accent, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, translate = true)
            // Shows which source is loading out of how many, as long as the playlist load is
            // running, even when its total size is unknown.
            if (state.step == NovaStartupStep.PLAYLIST && PlaylistStore.loading) Text(stringResource(R.string.nov_startup_source, PlaylistStore.sourceNumber, PlaylistStore.sourceTotal), color = Color(0xFFA1A1AA), fontSize = 15.sp, translate = true)
            // An attempt of zero is shown as 1, always out of a fixed total of 3.
            Text(stringResource(R.string.nov_startup_attempt, state.attempt.coerceAtLeast(1), 3), color = Color(0xFFA1A1AA), fontSize = 15.sp, translate = true)
            Text(stringResource(R.string.nov_startup_wait), color = Color(0xFF8B8B93), fontSize = 14.sp, translate = true)
        }
    }
}
