/*
 * The block catalogues of the two home screens and their layouts: HOME_BLOCKS and BOOMER_BLOCKS
 * pair block ids with German titles and descriptions, and HomeLayout keeps the Home screen's
 * order and visibility (BoomerLayout, beside it, the Boomer home's).
 */
package com.brivenix.app.ui.home

/** The Home screen's block layout. */
object HomeLayout : BlockLayout("novaiptv_homelayout", HOME_BLOCKS, setOf("favch", "hist"))

/**
 * Each entry pairs an id with a title and a description; only "hero" passes a fourth argument,
 * true.
 */
internal val HOME_BLOCKS = listOf(
    LayoutBlock("hero", "Große Slideshow", "Großes Bild oben mit aktuellen Filmen und Serien", true),
    LayoutBlock("tiles", "Kacheln", "Live TV, Filme, Serien, Favoriten und Meine Liste"),
    LayoutBlock("resume", "Weiterschauen", "Dort weitermachen, wo du aufgehört hast"),
    LayoutBlock("favch", "Meine Sender", "Deine Live-Favoriten als Reihe"),
    LayoutBlock("chnow", "Live TV gerade", "Was jetzt auf deinen Sendern läuft"),
    LayoutBlock("trend", "Top 10 heute", "Die beliebtesten Titel des Tages"),
    LayoutBlock("because", "Weil du etwas geschaut hast", "Ähnliche Titel zu deinem letzten Film oder deiner letzten Serie"),
    LayoutBlock("wl", "Meine Liste", "Titel, die du dir gemerkt hast"),
    LayoutBlock("hist", "Zuletzt geschaut", "Alles, was du zuletzt gestartet hast"),
    LayoutBlock("newm", "Neue Filme", "Zuletzt hinzugefügte Filme"),
    LayoutBlock("topm", "Beste Filme", "Die am besten bewerteten Filme"),
    LayoutBlock("news", "Neue Serien", "Zuletzt hinzugefügte Serien"),
    LayoutBlock("tops", "Beste Serien", "Die am besten bewerteten Serien"),
    LayoutBlock("sg", "Serien nach Genre", "Reihen für die häufigsten Serien-Genres"),
    LayoutBlock("mg", "Filme nach Genre", "Reihen für die häufigsten Film-Genres"),
)

internal val BOOMER_BLOCKS = listOf(
    LayoutBlock("clock", "Große Uhr", "Uhrzeit und Datum, gut lesbar"),
    LayoutBlock("ch", "Meine Sender", "Die Sender, die du ausgewählt hast (sonst die Live-Favoriten)"),
    LayoutBlock("resume", "Weiterschauen", "Filme und Serien dort fortsetzen, wo es aufgehört hat"),
    LayoutBlock("vod", "Meine Filme und Serien", "Die Filme und Serien, die du ausgewählt hast"),
    LayoutBlock("wl", "Meine Liste", "Titel aus der Merkliste"),
    LayoutBlock("hist", "Zuletzt geschaut", "Was zuletzt gestartet wurde"),
    LayoutBlock("newm", "Neue Filme", "Zuletzt hinzugefügte Filme"),
    LayoutBlock("news", "Neue Serien", "Zuletzt hinzugefügte Serien"),
)
