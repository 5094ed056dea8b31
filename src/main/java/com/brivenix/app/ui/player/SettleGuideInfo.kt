/*
 * Holds back the detail panel's programme and channel until the selection has settled, then writes
 * both to the shared states. After a 120 ms pause it polls every 80 ms while LiveHold.active()
 * returns true. Only then are the values and the shift callback applied.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.live.LiveHold
import kotlinx.coroutines.delay

// fija el programa y el canal del panel de detalle cuando la selección se ha asentado
internal suspend fun settleGuideInfo(
    last: Pair<EpgEntry?, Item>?,
    infoEShow: MutableState<EpgEntry?>, infoItemShow: MutableState<Item?>,
    shiftLatest: State<(EpgEntry) -> Unit>
) {
    // A null pair means nothing was selected, so neither state is touched.
    if (last == null) return
    // pausa breve antes de confirmar
    delay(120)
    // espera mientras LiveHold siga activo
    while (LiveHold.active()) delay(80)
    infoEShow.value = last.first; infoItemShow.value = last.second
    // Reading shiftLatest.value only now picks the callback that is current after the waits. A
    // null programme skips it, but the channel is still set.
    last.first?.let { shiftLatest.value(it) }
}
