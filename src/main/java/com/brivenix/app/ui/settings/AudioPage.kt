/*
 * The "Ton & Untertitel" settings page: the track section (audio and subtitle languages, subtitle
 * mode, captions) followed by the subtitle style. Each style row picks an index into the matching
 * SubStyle list and writes it through setSubtitleStyle, which keeps the other three values.
 */
package com.brivenix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.SubStyle

@Composable
fun AudioPage(viewModel: SettingsViewModel) {
    TrackSettingsSection(viewModel)
    SectionTitle("Untertitel-Stil")
    val style = viewModel.settings.subtitleStyle
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Stored indices outside a list (e.g. from an older version) show and tick its last entry.
        val sizes = SubStyle.SIZES.map { it.first }
        val size = style.size.coerceIn(0, sizes.lastIndex)
        SelectRow("Größe", sizes[size], sizes, size) { viewModel.setSubtitleStyle(size = it) }
        val colors = SubStyle.COLORS.map { it.first }
        val color = style.color.coerceIn(0, colors.lastIndex)
        SelectRow("Farbe", colors[color], colors, color) { viewModel.setSubtitleStyle(color = it) }
        val bgs = SubStyle.BGS.map { it.first }
        val bg = style.background.coerceIn(0, bgs.lastIndex)
        SelectRow("Hintergrund", bgs[bg], bgs, bg) { viewModel.setSubtitleStyle(background = it) }
        val edge = style.edge.coerceIn(0, SubStyle.EDGES.lastIndex)
        SelectRow("Rand", SubStyle.EDGES[edge], SubStyle.EDGES, edge) { viewModel.setSubtitleStyle(edge = it) }
    }
}
