/*
 * Defines a German-to-Dutch phrase table as a single top-level string constant, covering settings
 * labels, hints, error messages, and language and colour names. Each line pairs a source phrase
 * with its Dutch text after a ¦ character. Most source phrases are German, but a few are English,
 * such as Directing, Ratings or Episodes. The value is a plain literal set once when the file's
 * properties are initialised, and it holds no parsing code of its own. Some entries are sentence
 * fragments rather than full sentences, such as the pieces beginning with "(Bildschirm" and "dp
 * breit)". These fragments keep the same cut points on both sides of the ¦.
 */
package com.brivenix.app.i18n

/**
 * As a raw string, backslashes stay literal and no escapes apply, but a $ followed by a name or
 * brace would start a template, and three double quotes in a row would end the literal. The value
 * opens and closes with a line break, so its first and last lines are empty. Every other line
 * holds exactly one ¦. Placeholders keep the same tokens on both halves even when the word order
 * changes: "Programm bei {0} von {1} Sendern möglich" becomes "Programma mogelijk bij {0} van {1}
 * zenders". Different source phrases may share one Dutch text, as Kein and Keiner both map to
 * Geen.
 */
val DictNl2 = """
Keine Auswahl verfügbar (feste Qualität).¦Geen keuze beschikbaar (vaste kwaliteit).
Sprungweite¦Sprongafstand
Gilt für Links/Rechts, Halten und die Zeitleiste.¦Geldt voor links/rechts, ingedrukt houden en de tijdlijn.
Nächste Folge automatisch¦Volgende aflevering automatisch
Endzeit anzeigen¦Eindtijd tonen
Startet in {0}¦Begint over {0}
Server antwortet mit Fehler {#0}¦Server antwoordt met fout {#0}
Der Server hat keine Daten geliefert¦De server heeft geen gegevens geleverd
Keine Sender in der Playlist gefunden¦Geen zenders gevonden in de playlist
Unbekannter Fehler¦Onbekende fout
Allgemein¦Algemeen
Start, Beenden, Autostart¦Starten, afsluiten, autostart
Sprache & Region¦Taal & regio
Sprache, Uhrzeit, Zeitzone¦Taal, tijd, tijdzone
Kartengröße, Raster¦Kaartgrootte, raster
Design¦Ontwerp
Farben, Schrift, Animationen¦Kleuren, lettertype, animaties
Reihenfolge und Einträge¦Volgorde en onderdelen
Player¦Speler
Spulen, Intro, Bildformat¦Spoelen, intro, beeldformaat
Ton & Untertitel¦Geluid & ondertitels
Sprachen, Untertitel-Stil¦Talen, ondertitelstijl
Genres & Kategorien¦Genres & categorieën
Automatisch oder vom Anbieter¦Automatisch of van de aanbieder
Live-TV & Guide¦Live-tv & gids
TV-Programm, Favoriten¦Tv-programma, favorieten
Playlists¦Playlists
Verwalten, Aktualisieren¦Beheren, bijwerken
Jugendschutz¦Kinderslot
PIN, Inhalte ab 18¦Pincode, inhoud 18+
Speicher¦Opslag
Cache, Verlauf, Fortsetzen¦Cache, geschiedenis, hervatten
Diagnose¦Diagnose
Status und Fehlersuche¦Status en foutopsporing
Über NOVA IPTV¦Over NOVA IPTV
Version, Quellen, Zurücksetzen¦Versie, bronnen, herstellen
Wirklich? OK zum Bestätigen¦Zeker weten? OK om te bevestigen
‹ Zurück¦‹ Terug
Automatisch (Gerät)¦Automatisch (apparaat)
Sprache der App¦Taal van de app
Alle Menüs und Hinweise erscheinen in dieser Sprache. Beschreibungen, Besetzung und Titel-Infos kommen von TMDB und werden in derselben Sprache geladen, sobald du einen Titel öffnest. Namen von Sendern, Filmen und Kategorien stammen von deinem Anbieter und bleiben unverändert.¦Alle menu's en meldingen verschijnen in deze taal. Beschrijvingen, cast en titelinfo komen van TMDB en worden in dezelfde taal geladen zodra je een titel opent. Namen van zenders, films en categorieën komen van je aanbieder en blijven ongewijzigd.
Uhrzeit¦Tijd
Zeitformat¦Tijdnotatie
24 Stunden (14:30)¦24 uur (14:30)
12 Stunden (2:30 PM)¦12 uur (2:30 PM)
Zeitzone¦Tijdzone
Systemzeit (Gerät: {0})¦Systeemtijd (apparaat: {0})
Uhrzeit jetzt¦Tijd nu
Gilt für alle Uhrzeiten, zum Beispiel im TV-Guide und in der Live-TV-Infoleiste. „Systemzeit“ nutzt die Einstellung deines Geräts. Zeigt die App Uhrzeiten falsch an, steht dein Fernseher vermutlich auf UTC; wähle dann hier deine Zeitzone.¦Geldt voor alle tijden, bijvoorbeeld in de tv-gids en in de infobalk van live-tv. „Systeemtijd” gebruikt de instelling van je apparaat. Toont de app verkeerde tijden, dan staat je tv waarschijnlijk op UTC; kies dan hier je tijdzone.
PIN eingeben¦Pincode invoeren
Die Jugendschutz-Einstellungen sind mit einer PIN geschützt.¦De instellingen voor het kinderslot zijn met een pincode beveiligd.
Falsche PIN¦Onjuiste pincode
Neue PIN festlegen¦Nieuwe pincode instellen
Wähle eine 4-stellige PIN.¦Kies een pincode van 4 cijfers.
PIN bestätigen¦Pincode bevestigen
Gib die PIN noch einmal ein.¦Voer de pincode nog een keer in.
Die PINs stimmen nicht überein¦De pincodes komen niet overeen
Inhalte für Erwachsene ausblenden¦Inhoud voor volwassenen verbergen
Blendet Kategorien und Titel mit Begriffen wie XXX, Adult oder 18+ in der ganzen App aus: Startseite, Suche, Listen und Live-TV.¦Verbergt categorieën en titels met termen als XXX, Adult of 18+ in de hele app: startpagina, zoeken, lijsten en live-tv.
Der Schutz ist aktiv.¦De beveiliging is actief.
{#0} Einträge in deiner Playlist würden ausgeblendet.¦{#0} items in je playlist zouden worden verborgen.
Kein Erwachsenen-Inhalt erkannt.¦Geen inhoud voor volwassenen herkend.
PIN¦Pincode
PIN ist gesetzt¦Pincode is ingesteld
Keine PIN gesetzt¦Geen pincode ingesteld
PIN ändern¦Pincode wijzigen
PIN festlegen¦Pincode instellen
PIN entfernen¦Pincode verwijderen
Mit einer PIN lässt sich der Schutz nur nach Eingabe der PIN ändern. Die Erkennung arbeitet mit Stichwörtern in Kategorie- und Titelnamen und ist kein vollständiger Filter. Beim Zurücksetzen aller Einstellungen bleibt die PIN erhalten.¦Met een pincode kan de beveiliging alleen na invoer van de pincode worden gewijzigd. De herkenning werkt met trefwoorden in categorie- en titelnamen en is geen volledig filter. Bij het herstellen van alle instellingen blijft de pincode behouden.
Start¦Start
Beim Einschalten des Geräts öffnen¦Openen bij het inschakelen van het apparaat
NOVA IPTV startet automatisch, sobald der Fernseher oder die Box hochgefahren ist.¦NOVA IPTV start automatisch zodra de tv of box is opgestart.
Berechtigung erteilt¦Toestemming verleend
Berechtigung „Über anderen Apps einblenden“ fehlt¦Toestemming „Weergeven over andere apps” ontbreekt
Einstellung öffnen¦Instelling openen
Prüfen¦Controleren
Ab Android 10 erlaubt das System den Autostart nur mit dieser Berechtigung. Manche Geräte (z. B. einzelne Fire-TV-Modelle) blockieren den Autostart trotzdem; das kann die App nicht ändern.¦Vanaf Android 10 staat het systeem autostart alleen met deze toestemming toe. Sommige apparaten (bijv. enkele Fire TV-modellen) blokkeren autostart toch; dat kan de app niet veranderen.
Suche¦Zoeken
Startseite¦Startpagina
Diese Seite öffnet sich beim Start der App. Versteckte Menüpunkte sind nicht wählbar.¦Deze pagina opent bij het starten van de app. Verborgen menu-items zijn niet te kiezen.
Letzten Sender beim Start abspielen¦Laatste zender afspelen bij het starten
Wenn du zuletzt Live TV gesehen hast, läuft dieser Sender direkt nach dem Start.¦Als je het laatst live-tv hebt gekeken, speelt deze zender direct na het starten.
Bedienung¦Bediening
Beenden bestätigen¦Afsluiten bevestigen
Auf der Startseite muss „Zurück“ zweimal gedrückt werden, damit die App nicht aus Versehen schließt.¦Op de startpagina moet je twee keer op „Terug” drukken, zodat de app niet per ongeluk sluit.
Dieses Gerät bietet die Einstellung nicht an. Autostart funktioniert evtl. trotzdem.¦Dit apparaat biedt de instelling niet aan. Autostart werkt mogelijk toch.
Zwischenspeicher¦Cache
Leeren¦Leegmaken
Gesamt¦Totaal
Geleerte Daten lädt die App bei Bedarf neu. Titel-Infos und Bilder erscheinen danach kurz später. Der Playlist-Zwischenspeicher macht den Start schnell; ohne ihn wartet die App auf den Download.¦Gewiste gegevens laadt de app indien nodig opnieuw. Titelinfo en afbeeldingen verschijnen daarna iets later. De playlist-cache maakt het starten snel; zonder deze cache wacht de app op de download.
Verlauf¦Geschiedenis
Suchverlauf löschen¦Zoekgeschiedenis wissen
Zuletzt geschaut löschen¦Laatst bekeken wissen
Weiterschauen löschen¦Verder kijken wissen
Meine Liste und Favoriten bleiben immer erhalten.¦Mijn lijst en favorieten blijven altijd behouden.
Filme, Serien und Sender¦Films, series en zenders
Raster zeigt viele Titel auf einmal. Kino zeigt oben die Details zum markierten Titel und unten eine Reihe zum Durchblättern.¦Raster toont veel titels tegelijk. Bioscoop toont bovenaan de details van de gemarkeerde titel en onderaan een rij om door te bladeren.
Spalten (Raster)¦Kolommen (raster)
Zeilen (Raster)¦Rijen (raster)
Banner wechselt¦Banner wisselt
nie¦nooit
alle {#0} s¦elke {#0} s
Kartengröße (Reihen)¦Kaartgrootte (rijen)
Kategorien-Ansicht¦Categorieweergave
Liste mit Vorschau¦Lijst met voorbeeld
Das Raster kannst du zusätzlich direkt in der Rasteransicht mit dem Raster-Knopf ändern.¦Het raster kun je ook direct in de rasterweergave aanpassen met de rasterknop.
Verschiebe Einträge mit den Pfeil-Knöpfen oder blende sie aus. Start und Einstellungen bleiben immer sichtbar.¦Verplaats items met de pijlknoppen of verberg ze. Start en instellingen blijven altijd zichtbaar.
versteckt¦verborgen
sichtbar¦zichtbaar
Standard-Reihenfolge wiederherstellen¦Standaardvolgorde herstellen
Sprung links/rechts¦Sprong links/rechts
Standard-Bildformat¦Standaard beeldformaat
Intro überspringen anbieten¦Intro overslaan aanbieden
Zeigt bei Serien einen Knopf „Intro überspringen“, wenn Intro-Zeiten bekannt sind.¦Toont bij series een knop „Intro overslaan” als de introtijden bekend zijn.
Stream-Info am Start¦Streaminfo bij het starten
Zeigt kurz Auflösung, Ton und Format beim Abspielen von Filmen und Serien.¦Toont kort resolutie, geluid en formaat bij het afspelen van films en series.
Steuerleiste ausblenden nach¦Bedieningsbalk verbergen na
Startet die nächste Folge nach dem Abspann von selbst.¦Start de volgende aflevering vanzelf na de aftiteling.
Zeigt, um wie viel Uhr der Film voraussichtlich endet.¦Toont hoe laat de film naar verwachting eindigt.
Intro automatisch überspringen¦Intro automatisch overslaan
Überspringt bekannte Intros ohne Rückfrage.¦Slaat bekende intro's over zonder te vragen.
Bedienung: OK = Pause, Links/Rechts = Sprung (Halten = weiter springen), mehrere Sprünge werden gesammelt, Zurück beim Spulen = abbrechen, Hoch = Zeitleiste, Runter = Steuerleiste. Intro-Zeiten stammen aus der Community-Datenbank TheIntroDB und gibt es nicht für jede Serie. Die Stream-Info erscheint nur bei Filmen und Serien.¦Bediening: OK = pauze, links/rechts = sprong (ingedrukt houden = verder springen), meerdere sprongen worden verzameld, Terug tijdens het spoelen = annuleren, omhoog = tijdlijn, omlaag = bedieningsbalk. Introtijden komen uit de communitydatabase TheIntroDB en zijn er niet voor elke serie. De streaminfo verschijnt alleen bij films en series.
Farbthema¦Kleurthema
Eigene Farbe¦Eigen kleur
Übernehmen¦Toepassen
Ungültig¦Ongeldig
Wähle ein Farbfeld oder gib einen Hex-Code ein, z. B. #FF6A00. Die App passt die Farbe automatisch so an, dass Schrift immer gut lesbar bleibt.¦Kies een kleurvlak of voer een hexcode in, bijv. #FF6A00. De app past de kleur automatisch aan zodat tekst altijd goed leesbaar blijft.
Darstellung¦Weergave
Animationen¦Animaties
Anzeigegröße¦Weergavegrootte
Oberfläche aktuell ×¦Interface nu ×
(Bildschirm¦(scherm
dp breit). Standard ist 85 %: mehr Inhalt, Elemente bleiben gut lesbar. „Automatisch“ vergrößert die App auf sehr breiten Bildschirmen.¦dp breed). Standaard is 85 %: meer inhoud, elementen blijven goed leesbaar. „Automatisch” vergroot de app op zeer brede schermen.
Schrift¦Lettertype
Schriftart¦Lettertype
Schriftgröße¦Lettergrootte
Aa – So sieht deine Schrift aus¦Aa – Zo ziet je lettertype eruit
Fünf klare Systemschriften, die auf jedem Gerät vorhanden sind. Die Schriftgröße wirkt zusätzlich zur Anzeigegröße.¦Vijf duidelijke systeemlettertypen die op elk apparaat aanwezig zijn. De lettergrootte werkt bovenop de weergavegrootte.
Vorschau¦Voorbeeld
Aktiv¦Actief
Hervorhebung¦Accent
Animationen „Aus“ schaltet die Vergrößerung beim Fokus ab, „Dezent“ macht sie schwächer. Das schont schwache Geräte.¦Animaties „Uit” schakelt het vergroten bij focus uit, „Subtiel” maakt het zwakker. Dat ontlast zwakke apparaten.
Design zurücksetzen¦Ontwerp herstellen
keiner seit dem Start¦geen sinds de start
Version¦Versie
Bildschirm¦Scherm
{0} × {1} dp · Dichte¦{0} × {1} dp · dichtheid
Inhalte¦Inhoud
{0} Sender · {1} Filme · {2} Serien¦{0} zenders · {1} films · {2} series
Ladezustand¦Laadstatus
Programm (EPG)¦Programma (EPG)
{0} · {1} Sender¦{0} · {1} zenders
lädt {0}/{1}¦laadt {0}/{1}
kein TMDB-Schlüssel¦geen TMDB-sleutel
Letzter Fehler¦Laatste fout
Fehler seit Start¦Fouten sinds de start
Playlist neu laden¦Playlist opnieuw laden
Bericht kopieren¦Rapport kopiëren
NOVAIPTV Diagnose¦NOVAIPTV-diagnose
Der Bericht enthält keine Adressen, Benutzernamen oder Passwörter. Er wird nur in die Zwischenablage kopiert und nirgendwohin gesendet.¦Het rapport bevat geen adressen, gebruikersnamen of wachtwoorden. Het wordt alleen naar het klembord gekopieerd en nergens naartoe gestuurd.
Tonspur¦Audiospoor
Automatische Genres¦Automatische genres
Aus = Kategorien deines Anbieters¦Uit = categorieën van je aanbieder
Automatische Genres sortieren Titel nach Genre (Anime = Animation aus Japan). Beim ersten Mal dauert das einige Minuten, danach ist alles gespeichert. Aus = die Kategorien deines Anbieters in der Reihenfolge deines Anbieters. In der Ansicht „Kategorien“ kannst du jederzeit zwischen beiden wechseln.¦Automatische genres sorteren titels op genre (anime = animatie uit Japan). De eerste keer duurt dat enkele minuten, daarna is alles opgeslagen. Uit = de categorieën van je aanbieder in de volgorde van je aanbieder. In de weergave „Categorieën” kun je op elk moment tussen beide wisselen.
Automatische Genres brauchen den TMDB-Schlüssel in Config.kt.¦Automatische genres hebben de TMDB-sleutel in Config.kt nodig.
TV-Programm (EPG)¦Tv-programma (EPG)
Programm bei {0} von {1} Sendern möglich¦Programma mogelijk bij {0} van {1} zenders
XMLTV: {0}¦XMLTV: {0}
Die App sucht die Programmdaten automatisch (Xtream-Schnittstelle oder XMLTV-Adresse aus der Playlist). Wenn dein Anbieter eine eigene XMLTV-Adresse nennt, trage sie hier ein.¦De app zoekt de programmagegevens automatisch (Xtream-interface of XMLTV-adres uit de playlist). Noemt je aanbieder een eigen XMLTV-adres, voer dat dan hier in.
Speichern & laden¦Opslaan & laden
Neu laden¦Opnieuw laden
Sender oder Kategorien als Favorit markieren: OK gedrückt halten oder Menü-Taste.¦Zenders of categorieën als favoriet markeren: OK ingedrukt houden of menutoets.
Meine Playlists ({0})¦Mijn playlists ({0})
Aktivieren¦Activeren
Umbenennen¦Hernoemen
Löschen¦Verwijderen
Name der Playlist¦Naam van de playlist
Name speichern¦Naam opslaan
+ Weitere Playlist hinzufügen¦+ Nog een playlist toevoegen
Aktive Playlist neu laden¦Actieve playlist opnieuw laden
Automatisch aktualisieren¦Automatisch bijwerken
Bei jedem Start¦Bij elke start
Täglich¦Dagelijks
Wöchentlich¦Wekelijks
Nur von Hand¦Alleen handmatig
Playlist aktualisieren¦Playlist bijwerken
Abstand¦Interval
alle {0} Stunden¦elke {0} uur
Wochentag¦Weekdag
Stunde¦Uur
Minute¦Minuut
Zuletzt aktualisiert:¦Laatst bijgewerkt:
noch nie¦nog nooit
Nächste Aktualisierung:¦Volgende update:
„Bei jedem Start“ lädt die Playlist bei jedem Öffnen der App. Die geplanten Varianten laufen auch im Hintergrund, solange das Gerät eingeschaltet und online ist, und holen verpasste Termine beim nächsten Start nach. „Nur von Hand“ nutzt immer den gespeicherten Stand; Neu laden geht jederzeit mit dem Knopf oben. Die Uhrzeit richtet sich nach deiner Zeitzone unter „Sprache & Region“.¦„Bij elke start” laadt de playlist telkens als je de app opent. De geplande varianten draaien ook op de achtergrond zolang het apparaat aan en online is, en halen gemiste momenten bij de volgende start in. „Alleen handmatig” gebruikt altijd de opgeslagen stand; opnieuw laden kan altijd met de knop bovenaan. De tijd volgt je tijdzone onder „Taal & regio”.
Zugangsdaten werden nur auf diesem Gerät gespeichert und hier nicht angezeigt. Es ist immer eine Playlist aktiv. Mit „Aktivieren“ wechselst du die Liste.¦Inloggegevens worden alleen op dit apparaat opgeslagen en hier niet getoond. Er is altijd één playlist actief. Met „Activeren” wissel je van lijst.
NOVA IPTV · Version¦NOVA IPTV · Versie
NOVA IPTV ist ein Player und liefert selbst keine Inhalte. Nutze nur Quellen, für die du eine Berechtigung hast.¦NOVA IPTV is een speler en levert zelf geen inhoud. Gebruik alleen bronnen waarvoor je toestemming hebt.
Dieses Produkt verwendet die TMDB-API, wird aber nicht von TMDB unterstützt oder zertifiziert. Intro-Zeiten: TheIntroDB.¦Dit product gebruikt de TMDB-API, maar wordt niet door TMDB ondersteund of gecertificeerd. Introtijden: TheIntroDB.
Systemeinstellungen der App¦Systeeminstellingen van de app
Setzt Ansicht, Design, Menü, Player, Ton und Start auf die Standardwerte. Playlists, Favoriten, Verlauf und Fortsetzen-Positionen bleiben erhalten. Zwischenspeicher leerst du unter „Speicher“.¦Zet weergave, ontwerp, menu, speler, geluid en start terug op de standaardwaarden. Playlists, favorieten, geschiedenis en hervatposities blijven behouden. De cache maak je leeg onder „Opslag“.
Directing¦Regie
Acting¦Acteren
Writing¦Schrijven
Director¦Regisseur
anzeigen ›¦tonen ›
Download fehlgeschlagen (HTTP {0})¦Download mislukt (HTTP {0})
Datei unplausibel¦Bestand onbetrouwbaar
Offline oder nicht erreichbar¦Offline of niet bereikbaar
{0} Trailer¦{0} trailers
Ratings¦Beoordelingen
Source¦Bron
Value¦Waarde
Episodes¦Afleveringen
Episode¦Aflevering
Serif¦Serif
Leicht¦Licht
Monospace¦Monospace
Sehr groß¦Zeer groot
Riesig¦Enorm
Wiedergabe:¦Afspelen:
Keine Programmdaten erhalten¦Geen programmagegevens ontvangen
Zurück mit der Zurück-Taste.¦Terug met de Terug-toets.
Deutsch¦Duits
Englisch¦Engels
Japanisch¦Japans
Koreanisch¦Koreaans
Französisch¦Frans
Spanisch¦Spaans
Türkisch¦Turks
Kroatisch¦Kroatisch
Serbisch¦Servisch
Bosnisch¦Bosnisch
Weiß¦Wit
Gelb¦Geel
Grün¦Groen
Cyan¦Cyaan
Pink¦Roze
Schwarz¦Zwart
Keiner¦Geen
Kein¦Geen
"""
