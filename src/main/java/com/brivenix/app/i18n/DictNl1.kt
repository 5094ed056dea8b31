/*
 * Holds the Dutch wording for the app's German interface texts as one multi-line string. It covers
 * playlist setup and backup servers, library filters and sorting, title details and cast, the TV
 * guide, playback errors, and the player's audio, subtitle and picture settings. Each line is one
 * entry: the German text sits left of a broken bar ¦ and the Dutch text sits right of it. The
 * value is an immutable top-level String with no logic of its own, so it holds exactly the
 * characters between the triple quotes.
 */
package com.brivenix.app.i18n

/**
 * Both sides of an entry carry the same placeholders. The {#n} form appears beside numbers, as in
 * "{#0} Kategorien¦{#0} categorieën", and the plain {n} form beside text, as in "Endet um
 * {0}¦Eindigt om {0}". This is why "Alle {#0}" and "Alle {0}" are two separate entries. Every line
 * has exactly one ¦. Because the quotes sit on their own lines, the raw string starts and ends
 * with a line break. A dollar sign followed by a name or brace would start a Kotlin template, so a
 * new entry containing one must write it as ${'$'}.
 */
val DictNl1 = """
Playlist hinzufügen¦Playlist toevoegen
Dauert nur ein paar Sekunden.¦Duurt maar een paar seconden.
Aus Zwischenablage einfügen¦Plakken van klembord
Server (z. B. http://server.tld:8080)¦Server (bijv. http://server.tld:8080)
Benutzername¦Gebruikersnaam
Passwort¦Wachtwoord
Passwort verbergen¦Wachtwoord verbergen
Passwort anzeigen¦Wachtwoord tonen
Backup-Server {#0} (optional)¦Back-upserver {#0} (optioneel)
+ Backup-Server¦+ Back-upserver
Fällt der Server aus, wechselt die App von selbst zu einem Backup-Server. Anbieter nennen sie oft als weitere Server- oder DNS-Adressen; Benutzername und Passwort bleiben gleich.¦Valt de server uit, dan schakelt de app vanzelf over naar een back-upserver. Aanbieders geven ze vaak op als extra server- of DNS-adressen; gebruikersnaam en wachtwoord blijven hetzelfde.
Backup-Server ungültig: Adresse wie http://server.tld:8080 eingeben.¦Ongeldige back-upserver: voer een adres in zoals http://server.tld:8080.
Backup-Server¦Back-upservers
Backup-Server: {#0}¦Back-upservers: {#0}
Backup-Server speichern¦Back-upservers opslaan
Erreichbar¦Bereikbaar
Nicht erreichbar seit {0}¦Niet bereikbaar sinds {0}
Nicht erreichbar: {0}¦Niet bereikbaar: {0}
Hauptserver: {0}¦Hoofdserver: {0}
Hinzufügen¦Toevoegen
Abbrechen¦Annuleren
Alle¦Alles
Alle anzeigen¦Alles tonen
Neu hinzugefügt¦Nieuw toegevoegd
Beliebtheit¦Populariteit
Playlist¦Playlist
vor 1990¦vóór 1990
{#0} Titel¦{#0} titels
{0} werden geladen … {#1} / {#2}¦{0} worden geladen … {#1} / {#2}
{0} laden … {#1}/{#2}¦{0} laden … {#1}/{#2}
Metadaten¦Metadata
Länder¦Landen
Zurück = Filter¦Terug = filter
Sortierung¦Sortering
Rating¦Beoordeling
Jahr¦Jaar
Genre¦Genre
Land¦Land
Zurücksetzen¦Herstellen
Raster¦Raster
Kino¦Bioscoop
Ansicht¦Weergave
Keine Treffer – Filter zurücksetzen.¦Geen resultaten – filter herstellen.
Liste¦Lijst
Besetzung¦Cast
Regie¦Regie
Erstellt von¦Gemaakt door
Schauspiel¦Acteurs
Drehbuch¦Scenario
geboren {0}¦geboren {0}
Weniger¦Minder
Mehr lesen¦Meer lezen
Infos konnten nicht geladen werden.¦Info kon niet worden geladen.
Keine Titel in deiner Playlist¦Geen titels in je playlist
In deiner Playlist¦In je playlist
{#0} weitere Titel dieser Person sind nicht in deiner Playlist.¦{#0} andere titels van deze persoon staan niet in je playlist.
Lade …¦Laden …
Zuletzt geschaut¦Laatst bekeken
Meine Liste¦Mijn lijst
In Meiner Liste¦In Mijn lijst
Filter¦Filter
Standard¦Standaard
Kacheln¦Tegels
{#0} Kategorien¦{#0} categorieën
Kategorien¦Categorieën
Sonstige¦Overig
Anime¦Anime
Animation¦Animatie
Film¦Film
{#0} Staffel(n)¦{#0} seizoen(en)
{#0} Min¦{#0} min
bei {#0} Min¦bij {#0} min
TMDB antwortet mit Fehler {#0}¦TMDB antwoordt met fout {#0}
Keine Verbindung zu TMDB ({0})¦Geen verbinding met TMDB ({0})
Besetzung nicht lesbar ({0})¦Cast niet leesbaar ({0})
Besetzung nicht verfügbar: {0}¦Cast niet beschikbaar: {0}
Keine App zum Öffnen des Trailers gefunden¦Geen app gevonden om de trailer te openen
Externer Player¦Externe speler
Kein externer Player installiert (z. B. VLC)¦Geen externe speler geïnstalleerd (bijv. VLC)
Keine Beschreibung gefunden.¦Geen beschrijving gevonden.
Tipp: TMDB-Schlüssel in secrets.properties eintragen, dann erscheinen hier Beschreibung, Cover und Bewertungen.¦Tip: voer de TMDB-sleutel in bij secrets.properties, dan verschijnen hier beschrijving, cover en beoordelingen.
Fortsetzen {0}¦Hervatten {0}
Von vorn¦Van het begin
Abspielen¦Afspelen
Trailer¦Trailer
Extern¦Extern
Automatisch (beste)¦Automatisch (beste)
Qualität¦Kwaliteit
Automatisch¦Automatisch
Sprache¦Taal
Quelle¦Bron
gilt für alle Folgen¦geldt voor alle afleveringen
Staffeln¦Seizoenen
Staffel {#0}¦Seizoen {#0}
Episoden¦Afleveringen
lade Infos …¦info laden …
Links/Rechts = Staffel wechseln¦Links/rechts = seizoen wisselen
Ähnliche Titel in deiner Playlist¦Vergelijkbare titels in je playlist
Dieses Produkt verwendet die TMDB-API, wird aber nicht von TMDB unterstützt oder zertifiziert.¦Dit product gebruikt de TMDB-API, maar wordt niet door TMDB ondersteund of gecertificeerd.
Raster anpassen¦Raster aanpassen
Spalten¦Kolommen
Zeilen¦Rijen
Die Ansicht dahinter ändert sich sofort. Zurück schließt.¦De weergave erachter verandert direct. Terug sluit.
Keine EPG-Adresse gefunden¦Geen EPG-adres gevonden
Playlist enthält keine Sender-IDs (tvg-id)¦Playlist bevat geen zender-ID's (tvg-id)
Keine Programmdaten erhalten ({0})¦Geen programmagegevens ontvangen ({0})
Geladen: {#0} Sender mit Programm¦Geladen: {#0} zenders met programma
Noch nicht geladen¦Nog niet geladen
Wird geladen …¦Wordt geladen …
Intro überspringen¦Intro overslaan
Rückblick überspringen¦Terugblik overslaan
Abspann überspringen¦Aftiteling overslaan
Titel-Infos¦Titelinfo
Cover, Beschreibungen, Bewertungen¦Covers, beschrijvingen, beoordelingen
Schauspieler, Regie, ähnliche Titel¦Acteurs, regie, vergelijkbare titels
Playlist-Zwischenspeicher¦Playlist-cache
Schneller Start ohne Wartezeit¦Snel starten zonder wachttijd
Bilder¦Afbeeldingen
Zwischengespeicherte Cover und Hintergründe¦Gecachte covers en achtergronden
Noch einmal Zurück drücken zum Beenden¦Druk nog een keer op Terug om af te sluiten
Die Playlist konnte nicht geladen werden¦De playlist kon niet worden geladen
Noch keine Sender¦Nog geen zenders
Prüfe die Internetverbindung, die Adresse und die Zugangsdaten.¦Controleer de internetverbinding, het adres en de inloggegevens.
Erneut versuchen¦Opnieuw proberen
Im Trend¦Trending
Top 10¦Top 10
Top bewertet¦Best beoordeeld
Diese Playlist enthält keine Filme oder Serien. Live TV findest du links.¦Deze playlist bevat geen films of series. Live-tv vind je links.
Filme¦Films
Serien¦Series
Alle {#0}¦Alle {#0}
Alle {0}¦Alle {0}
Keine {0} in dieser Playlist¦Geen {0} in deze playlist
Weitere Kategorien findest du unter „Kategorien“ oben.¦Meer categorieën vind je bovenaan onder „Categorieën”.
Filme, Serien oder Sender suchen…¦Films, series of zenders zoeken…
Letzte Suchanfragen¦Recente zoekopdrachten
Verlauf löschen¦Geschiedenis wissen
Keine Treffer für „{0}“¦Geen resultaten voor „{0}”
Suche „{0}“¦Zoek „{0}”
Live TV¦Live-tv
Weiterschauen¦Verder kijken
Mehr Infos¦Meer info
Favoriten¦Favorieten
Alle Sender¦Alle zenders
Noch keine Favoriten. Sender mit OK (gedrückt halten) oder der Menü-Taste als Favorit markieren.¦Nog geen favorieten. Markeer zenders als favoriet met OK (ingedrukt houden) of de menutoets.
Keine Sender¦Geen zenders
Violett & Türkis¦Violet & turkoois
Ozean¦Oceaan
Smaragd¦Smaragd
Sonnenuntergang¦Zonsondergang
Rosé¦Rosé
Gold¦Goud
Orange¦Oranje
Eisblau¦IJsblauw
Limette¦Limoen
Purpur¦Purper
Schiefer¦Leisteen
Mitternacht¦Middernacht
OLED-Schwarz¦OLED-zwart
Graphit¦Grafiet
Tiefblau¦Diepblauw
Aus¦Uit
An¦Aan
Dezent¦Subtiel
Normal¦Normaal
Endet um {0}¦Eindigt om {0}
Klein¦Klein
Mittel¦Gemiddeld
Groß¦Groot
Kompakt¦Compact
Jetzt¦Nu
Noch {#0} Min.¦Nog {#0} min
Jetzt {0}¦Nu {0}
TV-Guide – Ansicht¦TV-gids – weergave
Zoom¦Zoom
Zeilenhöhe¦Rijhoogte
Vergangene Sendungen¦Afgelopen programma's
Zurück = schließen¦Terug = sluiten
Menü-Taste im TV-Guide = Zoom¦Menutoets in de tv-gids = zoom
Zeitzone {0} (änderbar unter Einstellungen > Sprache & Region)¦Tijdzone {0} (te wijzigen onder Instellingen > Taal & regio)
Sendungen¦Programma's
Sender¦Zenders
Menü¦Menu
Zurück¦Terug
in {#0} Min¦over {#0} min
noch {#0} Min¦nog {#0} min
Keine Beschreibung vorhanden.¦Geen beschrijving beschikbaar.
TV-Guide¦TV-gids
Wähle eine Sendung mit den Pfeiltasten, OK schaltet auf den Sender.¦Kies een programma met de pijltoetsen, OK schakelt naar de zender.
Zurück bringt dich zur Senderspalte, nochmal Zurück schließt.¦Terug brengt je naar de zenderkolom, nog een keer Terug sluit.
lädt …¦laden …
Kein Programm verfügbar¦Geen programma beschikbaar
Kein Programm für diesen Sender¦Geen programma voor deze zender
Danach {0}¦Daarna {0}
OK halten = Kategorie als Favorit¦OK ingedrukt houden = categorie als favoriet
OK = ansehen¦OK = bekijken
halten = Favorit¦ingedrukt houden = favoriet
Mono¦Mono
Stereo¦Stereo
{#0} Kanäle¦{#0} kanalen
Spur {#0}¦Spoor {#0}
1× (Normal)¦1× (normaal)
Zugang abgelehnt ({#0}). Benutzername, Passwort oder Abo beim Anbieter prüfen.¦Toegang geweigerd ({#0}). Controleer gebruikersnaam, wachtwoord of abonnement bij de aanbieder.
Dieser Sender ist beim Anbieter nicht mehr vorhanden.¦Deze zender bestaat niet meer bij de aanbieder.
Dieser Titel ist beim Anbieter nicht mehr vorhanden.¦Deze titel bestaat niet meer bij de aanbieder.
Maximale Verbindungen des Anbieters erreicht. Anderes Gerät oder Profil beenden und erneut versuchen.¦Maximaal aantal verbindingen van de aanbieder bereikt. Beëindig een ander apparaat of profiel en probeer opnieuw.
Zu viele gleichzeitige Verbindungen. Anderes Gerät beenden und erneut versuchen.¦Te veel gelijktijdige verbindingen. Beëindig een ander apparaat en probeer opnieuw.
Der Anbieter hat gerade ein Problem ({#0}). Später erneut versuchen.¦De aanbieder heeft op dit moment een storing ({#0}). Probeer het later opnieuw.
Der Anbieter lehnt die Wiedergabe ab ({#0}).¦De aanbieder weigert het afspelen ({#0}).
Keine Verbindung zum Anbieter. Internet und Netzwerk prüfen.¦Geen verbinding met de aanbieder. Controleer internet en netwerk.
Dieses Videoformat kann das Gerät nicht abspielen.¦Dit videoformaat kan het apparaat niet afspelen.
Der Stream ist fehlerhaft oder wird nicht unterstützt.¦De stream is defect of wordt niet ondersteund.
Wiedergabe nicht möglich.¦Afspelen niet mogelijk.
Audio & Untertitel¦Audio & ondertitels
Links schließt das Menü¦Links sluit het menu
Rechts wechselt zu den Untertiteln¦Rechts schakelt naar de ondertitels
Audio¦Audio
Keine Auswahl verfügbar¦Geen keuze beschikbaar
Untertitel¦Ondertitels
Dieser Stream enthält keine Untertitel.¦Deze stream bevat geen ondertitels.
Aussehen der Untertitel¦Uiterlijk van de ondertitels
Folgen¦Afleveringen
Folge {#0}¦Aflevering {#0}
Einpassen¦Passend
Zoom (Rand abschneiden)¦Zoom (rand afsnijden)
Strecken¦Uitrekken
Verbindung unterbrochen – neuer Versuch ({#0}/3)¦Verbinding verbroken – nieuwe poging ({#0}/3)
Intro¦Intro
So sehen deine Untertitel aus¦Zo zien je ondertitels eruit
Senderliste¦Zenderlijst
Aus Favoriten entfernen¦Uit favorieten verwijderen
Zu Favoriten hinzufügen¦Aan favorieten toevoegen
Bildformat¦Beeldformaat
Extern öffnen¦Extern openen
Hoch und Runter wechseln den Sender¦Omhoog en omlaag wisselen van zender
Zeitleiste¦Tijdlijn
= {#0} s springen¦= {#0} s springen
Halten = weiter springen¦Ingedrukt houden = verder springen
Vorherige Folge: Staffel {#0}, Folge {#1}¦Vorige aflevering: seizoen {#0}, aflevering {#1}
Vorherige Folge¦Vorige aflevering
Nächste Folge: Staffel {#0}, Folge {#1}¦Volgende aflevering: seizoen {#0}, aflevering {#1}
Nächste Folge¦Volgende aflevering
{#0} Sekunden zurück¦{#0} seconden terug
Pause¦Pauze
{#0} Sekunden vor¦{#0} seconden vooruit
Einstellungen¦Instellingen
Links = zurück¦Links = terug
Größe¦Grootte
Farbe¦Kleur
Hintergrund¦Achtergrond
Rand¦Rand
OK = nächster Wert. Die Vorschau zeigt das Ergebnis.¦OK = volgende waarde. Het voorbeeld toont het resultaat.
Videoqualität¦Videokwaliteit
"""
