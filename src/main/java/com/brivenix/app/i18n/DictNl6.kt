/*
 * Holds the Dutch wording for the German texts about searching and loading subtitles online, and
 * for the settings that take the keys this search needs.
 */
package com.brivenix.app.i18n

/**
 * Uses the same one-entry-per-line format with a single ¦ as DictNl1. The last two entries are
 * long help paragraphs written as single lines, and each must keep its German and Dutch text on
 * that one line to stay one entry.
 */
val DictNl6 = """
Untertitel online suchen¦Ondertitels online zoeken
OpenSubtitles API-Schlüssel¦OpenSubtitles API-sleutel
SubDL API-Schlüssel¦SubDL API-sleutel
TMDB, IMDb, Rotten Tomatoes, Untertitel¦TMDB, IMDb, Rotten Tomatoes, ondertitels
Kein Schlüssel für die Untertitel-Suche. Einstellungen > API-Schlüssel¦Geen sleutel voor het zoeken naar ondertitels. Instellingen > API-sleutels
Titel unbekannt¦Titel onbekend
Suche fehlgeschlagen¦Zoeken mislukt
Download fehlgeschlagen¦Downloaden mislukt
Tageslimit erreicht¦Daglimiet bereikt
Keine Untertitel gefunden¦Geen ondertitels gevonden
Untertitel konnte nicht geladen werden¦Ondertitel kon niet worden geladen
Untertitel geladen¦Ondertitel geladen
Kostenlos unter opensubtitles.com: Konto anlegen, dann unter „API consumers“ eine App anlegen und den API-Schlüssel eintragen. Ohne Anmeldung sind nur wenige Downloads pro Tag möglich.¦Gratis op opensubtitles.com: maak een account, maak daarna onder "API consumers" een app aan en vul de API-sleutel in. Zonder inloggen zijn maar enkele downloads per dag mogelijk.
Kostenlos unter subdl.com > Konto > API. Im Player unter „Audio & Untertitel“ > „Untertitel online suchen“ werden beide Dienste gefragt.¦Gratis op subdl.com > Account > API. In de speler zoekt "Audio & ondertitels" > "Ondertitels online zoeken" bij beide diensten.
"""
