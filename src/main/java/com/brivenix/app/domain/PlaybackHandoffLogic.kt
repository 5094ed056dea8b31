package com.brivenix.app.domain

/**
 * Reines Entscheidungsmodell für den Sofort-Start mit einer vorbereiteten Wiedergabe.
 *
 * [canAdopt] übernimmt das vorbereitete Ergebnis NUR bei exakter Identität von
 * `itemId` + `source`. Ein ANDERES Item (andere id, andere source) → `false` ⇒
 * der Player geht wie gewohnt den Live-Resolve-Pfad. So landet nie die URL
 * eines anderen Inhalts im Player.
 */
internal object PlaybackHandoffLogic {
    /**
     * @param itemId  Key der Navigationsroute
     * @param source  Quell-Tag der Route
     * @return true ⇔ `prepared` existiert UND zur EXAKT gleichen itemId + source
     *          gehört UND nicht leer ist. Jede Abweichung → false.
     */
    fun canAdopt(prepared: PreparedPlayback?, itemId: String, source: String): Boolean =
        prepared != null &&
            prepared.itemId == itemId &&
            prepared.source == source &&
            prepared.resolved.isNotBlank()
}
