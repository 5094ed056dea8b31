package com.brivenix.app.domain

/**
 * A playlist-hozzáadás utáni képernyő-döntés **tiszta** része.
 */
internal object AddFlowLogic {
    /**
     * Igaz, ha a beállítások lapján (5-ös lap) vagyunk, és van már lejátszási lista.
     */
    fun keepsSettingsPage(
        tab: Int,
        hasPlaylists: Boolean,
    ): Boolean = tab == 5 && hasPlaylists

    /**
     * Igaz, ha a hozzáadás panel épp bezárult, a csatornalista üres, nincs folyamatban betöltés,
     * és még nem jelent meg lista — ekkor kell újratölteni.
     */
    fun shouldReloadAfterAddClosed(
        wasAdding: Boolean,
        adding: Boolean,
        channelsEmpty: Boolean,
        loading: Boolean,
        hasShownList: Boolean,
    ): Boolean = wasAdding && !adding && channelsEmpty && !loading && !hasShownList
}
