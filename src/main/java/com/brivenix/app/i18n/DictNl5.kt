/*
 * Holds a German-to-Dutch translation table as one raw string literal. Each text line pairs a
 * German source phrase with its Dutch rendering, joined by the broken-bar character ¦. Lines
 * starting with # carry no ¦ and head groups of related entries. The whole table is a single
 * Kotlin value, so it costs no lookup structure until other code reads and splits it. Both halves
 * of a pair carry the same placeholder tokens, such as {0}, {#0} and {#1}, so each translated
 * string has the same slots filled as its German source.
 */
package com.brivenix.app.i18n

/**
 * The raw string keeps every character literally, with no escapes, so quotes, „“ marks, the JSON
 * sample and the pipe in "TR |" all stay verbatim. Leading and trailing spaces inside a half are
 * literal too: "Zu „" and "“ hinzufügen: …" are fragments meant to join around another text.
 * Because the literal opens and closes with a line break, splitting it on newlines yields an empty
 * first and last line. A German half is matched as a whole, so "Verbindung hängt – neuer Versuch",
 * the "({#0})" form and the "({#0}/2)" form are three separate entries. "Noch keine Favoriten"
 * appears twice with the same Dutch text.
 */
internal val DictNl5 = """
Dunkler Kasten hinter der Uhr. Aus = nur die Zahlen.¦Donker vak achter de klok. Uit = alleen de cijfers.
Puffer (bei langsamem Internet)¦Buffer (bij traag internet)
Bildrate anpassen¦Beeldsnelheid aanpassen
Ruckelt – Puffer wird beim nächsten Start größer¦Haperend – buffer wordt bij de volgende start groter
App-Aktualisierung¦App-update
Adresse der Update-Datei (https://…/update.json)¦Adres van het updatebestand (https://…/update.json)
Nach Update suchen¦Op updates controleren
Herunterladen und installieren¦Downloaden en installeren
Du hast die neueste Version.¦Je hebt de nieuwste versie.
Bitte warten …¦Even wachten …
Installation gestartet¦Installatie gestart
Verbindung hängt – neuer Versuch¦Verbinding hangt – nieuwe poging
Titel pro Zeile (Kino)¦Titels per rij (bioscoop)
Rechts = nächste Staffel  ·  Links = Staffeln¦Rechts = volgend seizoen  ·  Links = seizoenen
Outfit¦Outfit
Inter¦Inter
System¦Systeem
Noch keine Favoriten¦Nog geen favorieten
Zu Live TV¦Naar live-tv
Noch nichts in deiner Liste¦Nog niets in je lijst
Filme entdecken¦Films ontdekken
Noch nichts angesehen¦Nog niets bekeken
Hier erscheinen die zuletzt gestarteten Filme und Serien.¦Hier verschijnen de laatst gestarte films en series.
Auf einem Sender OK gedrückt halten, bei Filmen und Serien auf der Detailseite „Zu Favoriten“ wählen.¦Houd OK ingedrukt op een zender; kies bij films en series op de detailpagina „Naar favorieten”.
Auf der Seite eines Films oder einer Serie „Meine Liste“ wählen.¦Kies op de pagina van een film of serie „Mijn lijst”.
Keine Treffer¦Geen resultaten
Mit diesen Filtern gibt es hier keine Titel.¦Met deze filters zijn hier geen titels.
Filter zurücksetzen¦Filter herstellen
Diese Liste ist noch leer¦Deze lijst is nog leeg
Auf einem Sender OK gedrückt halten und „Zu Favoriten“ wählen.¦Houd OK ingedrukt op een zender en kies „Naar favorieten”.
In „Alle Sender“ oder einer Kategorie auf einem Sender OK gedrückt halten und „Zu …“ wählen.¦Houd in „Alle zenders” of een categorie OK ingedrukt op een zender en kies „Naar …”.
In dieser Kategorie gibt es keine Sender. Links eine andere Kategorie wählen.¦In deze categorie zijn geen zenders. Kies links een andere categorie.
Prüfe die Schreibweise oder suche nach einem Teil des Titels. Kleine Tippfehler findet die Suche trotzdem.¦Controleer de spelling of zoek op een deel van de titel. Kleine typefouten vindt de zoekfunctie toch.
Outfit (Standard) und Inter sind in die App eingebaut, die übrigen Schriften stammen von deinem Gerät.¦Outfit (standaard) en Inter zijn in de app ingebouwd, de overige lettertypen komen van je apparaat.
Top 10 heute¦Top 10 vandaag
Danach¦Daarna
Für diesen Sender gibt es kein Programm.¦Voor deze zender is er geen programma.
FILM¦FILM
SERIE¦SERIE
Runter für Details und Abspielen¦Omlaag voor details en afspelen
Links/Rechts = {#0} s springen¦Links/rechts = {#0} s springen
2020er¦jaren 2020
2010er¦jaren 2010
2000er¦jaren 2000
1990er¦jaren 90
Infos auf dem Poster¦Info op de poster
Breites Szenenbild¦Breed scènebeeld
Neu: Version {0}¦Nieuw: versie {0}
Fehler {#0}¦Fout {#0}
Keine Update-Adresse eingetragen¦Geen updateadres ingevoerd
Update-Datei unvollständig¦Updatebestand onvolledig
Leere Antwort¦Leeg antwoord
Lade … {#0} %¦Laden … {#0} %
Erlaube der App einmal „Apps installieren“ und tippe dann erneut.¦Sta de app eenmalig „Apps installeren” toe en tik dan opnieuw.
Trage die Adresse einer kleinen Datei update.json ein, die du selbst bereitstellst: {"versionCode": 2, "versionName": "1.1", "apk": "novaiptv.apk"}. Die neue APK muss mit demselben Schlüssel signiert sein wie die installierte, sonst lehnt Android sie ab.¦Voer het adres in van een klein bestand update.json dat je zelf beschikbaar stelt: {"versionCode": 2, "versionName": "1.1", "apk": "novaiptv.apk"}. De nieuwe APK moet met dezelfde sleutel zijn ondertekend als de geïnstalleerde, anders weigert Android hem.
Startet die nächste Folge, sobald der Abspann beginnt. Geht nur, wenn für die Serie Abspann-Zeiten bekannt sind (TheIntroDB); sonst bleibt es beim Hinweis in den letzten 30 Sekunden.¦Start de volgende aflevering zodra de aftiteling begint. Werkt alleen als voor de serie aftitelingtijden bekend zijn (TheIntroDB); anders blijft het bij de melding in de laatste 30 seconden.
Zeigt die aktuelle Uhrzeit beim Abspielen in einer Ecke (nicht, solange die Steuerleiste offen ist).¦Toont tijdens het afspelen de actuele tijd in een hoek (niet zolang de bedieningsbalk open is).
Oben rechts¦Rechtsboven
Oben links¦Linksboven
Unten rechts¦Rechtsonder
Unten links¦Linksonder
Die Uhr folgt der Zeitzone und dem 12/24-Stunden-Format aus den Einstellungen. Im Player geht es auch über Einstellungen > Uhrzeit.¦De klok volgt de tijdzone en het 12/24-uursformaat uit de instellingen. In de speler kan dat ook via Instellingen > Tijd.
Ein größerer Puffer lädt mehr Film im Voraus und verhindert Ruckeln bei schwacher Leitung; dafür dauert der Start etwas länger und es wird mehr Speicher gebraucht. „Automatisch“ beginnt normal und vergrößert den Puffer von selbst, wenn es mehrfach ruckelt (aktuell Stufe {#0}). Gilt ab dem nächsten gestarteten Titel.¦Een grotere buffer laadt meer film vooraf en voorkomt haperen bij een zwakke lijn; daarvoor duurt de start iets langer en is er meer geheugen nodig. „Automatisch” begint normaal en vergroot de buffer vanzelf als het meerdere keren hapert (nu niveau {#0}). Geldt vanaf de volgende gestarte titel.
Passt die Bildwiederholrate des Fernsehers an den Film an (z. B. 24 Bilder), wenn der Fernseher das ohne Bildaussetzer kann. Bei Fire TV zusätzlich in den Geräteeinstellungen „Originale Bildrate anpassen“ prüfen.¦Past de beeldfrequentie van de tv aan de film aan (bijv. 24 beelden), als de tv dat zonder beeldonderbreking kan. Controleer bij Fire TV ook in de apparaatinstellingen „Originele beeldsnelheid aanpassen”.
{#0} min¦{#0} min
Quelle {#0}¦Bron {#0}
Tonspur „{0}“ ist mit diesem Ausgang nicht abspielbar – andere Spur im Menü wählen¦Geluidsspoor „{0}” is met deze uitgang niet af te spelen – kies een ander spoor in het menu
Diese Tonspur kann hier nicht abgespielt werden – andere Spur gewählt¦Dit geluidsspoor kan hier niet worden afgespeeld – ander spoor gekozen
Verbindung hängt – neuer Versuch ({#0}/2)¦Verbinding hangt – nieuwe poging ({#0}/2)
Video-Rate (laut Datei): {0}¦Videosnelheid (volgens bestand): {0}
Ton: {0}¦Geluid: {0}
Puffer: {0}¦Buffer: {0}
Auto (5)¦Auto (5)
Weil du „{0}“ geschaut hast¦Omdat je „{0}” hebt gekeken
Ähnlich wie {0}¦Vergelijkbaar met {0}
Oben findest du alle {0}, Neuheiten, Top bewertet und Kategorien.¦Bovenaan vind je alle {0}, nieuwtjes, best beoordeeld en categorieën.
Fortsetzen · {#0} Min¦Hervatten · {#0} min
Weiter mit S{#0} · Folge {#1}¦Verder met S{#0} · Aflevering {#1}
noch nichts gemerkt¦nog niets onthouden
Liste angelegt. Mit „Sender hinzufügen“ füllen.¦Lijst aangemaakt. Vul hem met „Zender toevoegen”.
Zu „¦Aan „
“ hinzufügen: OK auf einem Sender fügt ihn hinzu bzw. entfernt ihn wieder¦” toevoegen: OK op een zender voegt hem toe of verwijdert hem weer
Entfernt¦Verwijderd
Hinzugefügt¦Toegevoegd
Diese Playlist ist sehr groß: {0} Titel in {#1} Sprachen.¦Deze playlist is erg groot: {0} titels in {#1} talen.
„Alles laden“ lädt alle {0} Titel. Das kann einige Minuten dauern.¦„Alles laden” laadt alle {0} titels. Dat kan enkele minuten duren.
Gewählt: {0} Titel¦Gekozen: {0} titels
Das dauert gerade sehr lange.¦Dit duurt nu erg lang.
Sehr große Playlists brauchen lange. Mit der Sprachauswahl lädst du nur die Titel, die du wirklich brauchst.¦Zeer grote playlists duren lang. Met de taalkeuze laad je alleen de titels die je echt nodig hebt.
Server nicht gefunden (DNS)¦Server niet gevonden (DNS)
Sichere Verbindung fehlgeschlagen. Datum und Uhrzeit des Geräts prüfen¦Beveiligde verbinding mislukt. Controleer datum en tijd van het apparaat
Zeitüberschreitung, Server antwortet nicht¦Time-out, server reageert niet
API-Schlüssel¦API-sleutel
TMDB, IMDb und Rotten Tomatoes¦TMDB, IMDb en Rotten Tomatoes
Die App enthält keine eigenen Schlüssel. Mit deinen eigenen, kostenlosen Schlüsseln zeigt sie Poster, Beschreibungen, Besetzung, Trailer, automatische Genres sowie IMDb- und Rotten-Tomatoes-Wertungen. Ohne Schlüssel übernimmt sie Beschreibung, Cover und Bewertung von deinem Anbieter (bei Xtream-Zugängen).¦De app bevat geen eigen sleutels. Met je eigen, gratis sleutels toont ze posters, beschrijvingen, cast, trailers, automatische genres en IMDb- en Rotten Tomatoes-scores. Zonder sleutel neemt ze beschrijving, cover en beoordeling over van je aanbieder (bij Xtream-toegang).
TMDB (Film-Infos)¦TMDB (filminfo)
TMDB API-Schlüssel (v3)¦TMDB API-sleutel (v3)
Kostenlos unter themoviedb.org: Konto anlegen, anmelden, dann Einstellungen > API > API-Schlüssel anfordern und den 32-stelligen „API Key“ eintragen. Dieses Produkt verwendet die TMDB-API, wird aber nicht von TMDB unterstützt oder zertifiziert.¦Gratis op themoviedb.org: maak een account aan, log in, kies dan Instellingen > API > API-sleutel aanvragen en voer de 32-cijferige „API Key” in. Dit product gebruikt de TMDB-API, maar wordt niet door TMDB ondersteund of gecertificeerd.
OMDb (IMDb- und Rotten-Tomatoes-Wertung)¦OMDb (IMDb- en Rotten Tomatoes-score)
OMDb API-Schlüssel¦OMDb API-sleutel
Kostenlos unter omdbapi.com > API Key (FREE). Danach den Aktivierungslink in der E-Mail anklicken, sonst funktioniert der Schlüssel nicht. Geht auch ohne TMDB-Schlüssel.¦Gratis op omdbapi.com > API Key (FREE). Klik daarna op de activeringslink in de e-mail, anders werkt de sleutel niet. Werkt ook zonder TMDB-sleutel.
Speichern und prüfen¦Opslaan en controleren
Schlüssel entfernen¦Sleutel verwijderen
Schlüssel gültig¦Sleutel geldig
Schlüssel ungültig¦Sleutel ongeldig
Keine Verbindung¦Geen verbinding
Die Schlüssel bleiben nur auf diesem Gerät. Nach dem Eintragen die App einmal neu starten, damit alle Bereiche die Infos laden. Intro- und Abspann-Zeiten kommen von TheIntroDB und brauchen keinen Schlüssel.¦De sleutels blijven alleen op dit apparaat. Start de app na het invoeren eenmaal opnieuw, zodat alle onderdelen de info laden. Intro- en aftitelingtijden komen van TheIntroDB en hebben geen sleutel nodig.
Dieses Produkt verwendet die TMDB-API, wird aber nicht von TMDB unterstützt oder zertifiziert. Wertungen: OMDb. Intro-Zeiten: TheIntroDB.¦Dit product gebruikt de TMDB-API, maar wordt niet door TMDB ondersteund of gecertificeerd. Scores: OMDb. Introtijden: TheIntroDB.
NOVA IPTV ist freie Software unter der GNU General Public License v3 (GPL-3.0). Verwendete Bibliotheken: AndroidX/Jetpack Compose, Media3 (Apache 2.0), OkHttp, Coil (Apache 2.0), Jellyfin FFmpeg-Decoder (GPL-3.0), Schriften Outfit und Inter (SIL Open Font License).¦NOVA IPTV is vrije software onder de GNU General Public License v3 (GPL-3.0). Gebruikte bibliotheken: AndroidX/Jetpack Compose, Media3 (Apache 2.0), OkHttp, Coil (Apache 2.0), Jellyfin FFmpeg-decoder (GPL-3.0), lettertypen Outfit en Inter (SIL Open Font License).
Automatische Genres brauchen einen TMDB-Schlüssel (Einstellungen > API-Schlüssel).¦Automatische genres hebben een TMDB-sleutel nodig (Instellingen > API-sleutels).
Tipp: Unter Einstellungen > API-Schlüssel einen eigenen TMDB-Schlüssel eintragen, dann erscheinen hier Beschreibung, Cover und Bewertungen.¦Tip: voer onder Instellingen > API-sleutels een eigen TMDB-sleutel in, dan verschijnen hier beschrijving, cover en beoordelingen.
Zugang wird geprüft …¦Toegang wordt gecontroleerd …
Sender werden geladen …¦Zenders worden geladen …
Filme werden geladen …¦Films worden geladen …
Serien werden geladen …¦Series worden geladen …
Serien werden geladen ({#0}/{#1}) …¦Series worden geladen ({#0}/{#1}) …
Die Schnittstelle des Anbieters antwortet nicht wie erwartet.¦De interface van de aanbieder reageert niet zoals verwacht.
Zugang abgelehnt. Benutzername, Passwort oder Abo prüfen.¦Toegang geweigerd. Controleer gebruikersnaam, wachtwoord of abonnement.
Der Server hat keine gültige Playlist geliefert.¦De server heeft geen geldige playlist geleverd.
Update verfügbar: Version {0}¦Update beschikbaar: versie {0}
Update wird geladen …¦Update wordt geladen …
Installiert: Version {0}¦Geïnstalleerd: versie {0}
Automatisch nach Updates suchen¦Automatisch op updates controleren
Einmal am Tag. Ein neues Update erscheint in der Glocke oben rechts.¦Eén keer per dag. Een nieuwe update verschijnt in de bel rechtsboven.
Jetzt nach Update suchen¦Nu op updates controleren
Updates kommen von der Projektseite auf GitHub. Deine Playlists, Favoriten, der Verlauf und die Einstellungen bleiben bei einem Update erhalten. Android fragt vor der Installation einmal nach.¦Updates komen van de projectpagina op GitHub. Je playlists, favorieten, geschiedenis en instellingen blijven bij een update behouden. Android vraagt vóór de installatie eenmaal om bevestiging.
Eigene Update-Adresse (leer = GitHub)¦Eigen updateadres (leeg = GitHub)
Noch keine Veröffentlichung gefunden¦Nog geen release gevonden
Dieses Stream-Format wird nicht unterstützt.¦Dit streamformaat wordt niet ondersteund.
Verbindung hängt – neuer Versuch ({#0})¦Verbinding hangt – nieuwe poging ({#0})
Verbindung unterbrochen – neuer Versuch ({#0})¦Verbinding verbroken – nieuwe poging ({#0})
Stream beendet – verbinde neu …¦Stream beëindigd – opnieuw verbinden …
Das Portal hat keine Abspiel-Adresse geliefert. Später erneut versuchen.¦Het portaal heeft geen afspeeladres geleverd. Probeer het later opnieuw.
Zu wenig freier Speicher für den Live-Puffer¦Te weinig vrij geheugen voor de livebuffer
Zu wenig freier Speicher¦Te weinig vrij geheugen
Aufnahme läuft weiter – dafür braucht dein Anbieter 2 gleichzeitige Verbindungen¦Opname loopt door – daarvoor heeft je aanbieder 2 gelijktijdige verbindingen nodig
30 s zurück¦30 s terug
Aufnehmen¦Opnemen
Aufnahme beenden¦Opname stoppen
Aufnahme gestartet¦Opname gestart
Aufnahme beendet¦Opname beëindigd
Aufnahme läuft¦Opname loopt
Sender unbekannt¦Zender onbekend
Aufnahmen ({#0})¦Opnames ({#0})
Zurückspulen und Aufnehmen¦Terugspoelen en opnemen
Live TV zurückspulen¦Live-tv terugspoelen
Speichert den laufenden Sender auf dem Gerät. Dann kannst du pausieren, ohne etwas zu verpassen, mit den Spultasten zurückspringen und mit „Zurück zu Live“ wieder aufholen. Gilt für normale Live-Streams (nicht HLS).¦Slaat de lopende zender op het apparaat op. Dan kun je pauzeren zonder iets te missen, met de spoeltoetsen terugspringen en met „Terug naar live” weer inhalen. Geldt voor normale livestreams (niet HLS).
Puffergröße¦Buffergrootte
Ungefähr: 512 MB reichen für 10–20 Minuten in HD. Der Puffer wird beim Schließen des Players gelöscht.¦Ongeveer: 512 MB is genoeg voor 10–20 minuten in HD. De buffer wordt gewist als je de speler sluit.
Speicherort für Aufnahmen¦Opslaglocatie voor opnames
Nachlauf nach Sendungsende¦Naloop na einde uitzending
Aufnehmen: im Player bei einem Sender auf den roten Knopf. Die laufende Sendung wird bis zu ihrem Ende laut TV-Guide aufgenommen, beginnt sie schon im Puffer, auch von ihrem Anfang an. Schaust du währenddessen einen anderen Sender, braucht das eine zweite Verbindung zu deinem Anbieter. Aufnahmen liegen im App-Ordner und werden beim Deinstallieren der App gelöscht.¦Opnemen: druk in de speler bij een zender op de rode knop. De lopende uitzending wordt tot het einde volgens de tv-gids opgenomen; begint ze al in de buffer, dan ook vanaf het begin. Kijk je ondertussen naar een andere zender, dan is daarvoor een tweede verbinding met je aanbieder nodig. Opnames staan in de app-map en worden bij het verwijderen van de app gewist.
Noch keine Aufnahmen.¦Nog geen opnames.
Stoppen¦Stoppen
Abspielen: Live TV > „Aufnahmen“.¦Afspelen: Live-tv > „Opnames”.
Interner Speicher¦Interne opslag
USB / Speicherkarte {#0}¦USB / geheugenkaart {#0}
frei¦vrij
Verbindung beendet¦Verbinding beëindigd
Puffer beendet¦Buffer beëindigd
Puffer-Adresse ungültig¦Bufferadres ongeldig
Mit anzeigen¦Ook tonen
Nicht mehr mit anzeigen¦Niet meer tonen
wird mit angezeigt¦wordt ook getoond
„Mit anzeigen“ zeigt eine Playlist zusätzlich zur aktiven: Filme und Serien erscheinen zusammen (doppelte Filme nur einmal, gleiche Serien als eine Serie mit mehreren Quellen). In Filme und Serien filterst du über „Quelle“, im Live TV wechselst du die Quelle mit dem Knopf oben. Jede weitere Playlist braucht zusätzlich Speicher.¦„Ook tonen” toont een playlist naast de actieve: films en series verschijnen samen (dubbele films maar één keer, dezelfde series als één serie met meerdere bronnen). In films en series filter je via „Bron”, in live-tv wissel je de bron met de knop bovenaan. Elke extra playlist heeft extra geheugen nodig.
Weitere Playlist wird geladen: {0}¦Extra playlist wordt geladen: {0}
Zu wenig Speicher für eine weitere Playlist auf diesem Gerät.¦Te weinig geheugen voor een extra playlist op dit apparaat.
Kartengröße, Seitenleiste, Raster¦Kaartgrootte, zijbalk, raster
Karten¦Kaarten
Beim Markieren einer Auswahl zeigt die Vorschau sofort die Wirkung, OK übernimmt sie. Schriftgröße und Farben findest du unter „Design“.¦Bij het markeren van een keuze toont het voorbeeld meteen het effect, OK neemt het over. Lettergrootte en kleuren vind je onder „Ontwerp”.
Seitenleiste¦Zijbalk
Position¦Positie
Links¦Links
Rechts¦Rechts
Oben¦Boven
Immer mit Text¦Altijd met tekst
Aus: nur Symbole, die Texte erscheinen beim Hineingehen. An: Symbole und Texte sind immer zu sehen (braucht mehr Platz).¦Uit: alleen symbolen, de teksten verschijnen bij het openen. Aan: symbolen en teksten zijn altijd zichtbaar (vraagt meer ruimte).
Zurück bringt dich jederzeit in die Seitenleiste – auch wenn sie rechts oder oben steht.¦Terug brengt je op elk moment naar de zijbalk – ook als die rechts of boven staat.
Sport¦Sport
Jetzt live¦Nu live
Gleich¦Zo meteen
Sportsender¦Sportzenders
Keine Sportsender gefunden¦Geen sportzenders gevonden
Sportsender werden an Kategorie und Namen erkannt (z. B. „Sport“, „DAZN“, „Eurosport“). Sport-Sendungen erscheinen, sobald der TV-Guide geladen ist.¦Sportzenders worden herkend aan categorie en naam (bijv. „Sport”, „DAZN”, „Eurosport”). Sportprogramma's verschijnen zodra de tv-gids is geladen.
TV-Guide wird noch geladen¦Tv-gids wordt nog geladen
Stalker-Portal¦Stalker-portaal
Portal-Adresse (z. B. http://portal.tld:8080/c/)¦Portaaladres (bijv. http://portal.tld:8080/c/)
MAC-Adresse (z. B. 00:1A:79:12:34:56)¦MAC-adres (bijv. 00:1A:79:12:34:56)
Sender und Filme werden geladen (Serien noch nicht). Die MAC-Adresse bekommst du von deinem Anbieter.¦Zenders en films worden geladen (series nog niet). Het MAC-adres krijg je van je aanbieder.
Angaben unvollständig: Portal-Adresse und MAC-Adresse (z. B. 00:1A:79:12:34:56) nötig.¦Gegevens onvolledig: portaaladres en MAC-adres (bijv. 00:1A:79:12:34:56) nodig.
Das Portal antwortet nicht. Adresse prüfen.¦Het portaal reageert niet. Controleer het adres.
Das Portal lehnt diese MAC-Adresse ab. MAC und Abo beim Anbieter prüfen.¦Het portaal weigert dit MAC-adres. Controleer MAC en abonnement bij de aanbieder.
Das Portal hat keine Sender geliefert. MAC-Adresse und Abo beim Anbieter prüfen.¦Het portaal heeft geen zenders geleverd. Controleer MAC-adres en abonnement bij de aanbieder.
Filme werden geladen ({#0}) …¦Films worden geladen ({#0}) …
Datei vom Gerät¦Bestand van het apparaat
Auf diesem Gerät gibt es keine Dateiauswahl. Lade die Datei über die Handy-Seite rechts hoch.¦Op dit apparaat is er geen bestandskeuze. Upload het bestand via de telefoonpagina rechts.
Das ist keine gültige M3U-Datei.¦Dit is geen geldig M3U-bestand.
Die Playlist-Datei ist nicht mehr da. Bitte erneut hochladen.¦Het playlistbestand is er niet meer. Upload het opnieuw.
Playlist wird gelesen …¦Playlist wordt gelezen …
Zugangsdaten eintragen oder eine M3U-Datei hochladen und senden. Die Playlist wird danach automatisch geladen.¦Vul de inloggegevens in of upload een M3U-bestand en verstuur. De playlist wordt daarna automatisch geladen.
Auf ein anderes Gerät übertragen¦Naar een ander apparaat overzetten
Verlauf, Weiterschauen, Favoriten, Listen und Einstellungen mitnehmen – z. B. vom Fire TV auf das Handy. Auf Wunsch auch die Playlists mit Zugangsdaten.¦Neem geschiedenis, verder kijken, favorieten, lijsten en instellingen mee – bijv. van Fire TV naar je telefoon. Op wens ook de playlists met inloggegevens.
Übertragung im WLAN starten¦Overdracht via wifi starten
Übertragung beenden¦Overdracht beëindigen
Das Gerät ist nicht mit einem WLAN verbunden.¦Het apparaat is niet met wifi verbonden.
Am Handy (im selben WLAN) öffnen:¦Open op de telefoon (op hetzelfde wifi):
Altes Gerät: Sicherung herunterladen. Neues Gerät: hier ebenfalls starten und die Datei einspielen. Danach startet die App neu.¦Oud apparaat: back-up downloaden. Nieuw apparaat: start hier ook en speel het bestand in. Daarna start de app opnieuw.
Google Drive¦Google Drive
Mit Google verbinden¦Met Google verbinden
Am Handy öffnen und den Code eingeben:¦Open op de telefoon en voer de code in:
Die App speichert nur in ihrem eigenen, versteckten Ordner in deinem Google Drive und sieht sonst nichts.¦De app slaat alleen op in haar eigen, verborgen map in je Google Drive en ziet verder niets.
Nicht verbunden (abgelehnt oder Zeit abgelaufen).¦Niet verbonden (geweigerd of tijd verstreken).
Verbunden.¦Verbonden.
Letzte Sicherung: {0}¦Laatste back-up: {0}
Playlists mit Zugangsdaten mitsichern¦Playlists met inloggegevens meenemen in de back-up
Praktisch für ein neues Gerät. Die Zugangsdaten liegen dann in deinem Google Drive.¦Handig voor een nieuw apparaat. De inloggegevens staan dan in je Google Drive.
Jetzt in Drive sichern¦Nu in Drive back-uppen
Aus Drive wiederherstellen¦Herstellen vanuit Drive
Trennen¦Verbinding verbreken
Sichern …¦Back-up maken …
Gesichert.¦Back-up gemaakt.
Laden …¦Laden …
In Drive gibt es noch keine Sicherung.¦In Drive is er nog geen back-up.
Die Sicherung in Drive ist ungültig.¦De back-up in Drive is ongeldig.
Google antwortet nicht¦Google reageert niet
Nicht mit Google verbunden¦Niet met Google verbonden
Auf dem Fernseher lässt sich die Zwischenablage oft nicht nutzen: Unter Einstellungen > Speicher > „Übertragung im WLAN starten“ kannst du den Bericht am Handy öffnen (Seite „Letzten Absturzbericht anzeigen“) und dort kopieren.¦Op de tv is het klembord vaak niet te gebruiken: onder Instellingen > Opslag > „Overdracht via wifi starten” kun je het rapport op de telefoon openen (pagina „Laatste crashrapport tonen”) en daar kopiëren.
Auf dem Handy im Querformat¦Op de telefoon in landschapsstand
Die App ist für den Fernseher gebaut und wirkt quer am besten. Aus: dreht mit dem Gerät. Im Player: Tippen zeigt die Steuerung, Doppeltippen links/rechts spult, in der Mitte Pause.¦De app is gebouwd voor de tv en werkt het best in landschapsstand. Uit: draait mee met het apparaat. In de speler: tikken toont de bediening, dubbeltikken links/rechts spoelt, in het midden pauze.
Oder mit der Handy-Kamera scannen¦Of scan met de camera van je telefoon
QR-Code scannen¦QR-code scannen
Spende¦Donatie
Hallo, ich bin der nigerianische Prinz und brauche dringend deine Hilfe! Spaß beiseite: Die App kostet dich nichts, mich aber ein paar Nächte Schlaf und sehr viel Kaffee. Wenn du mir ein paar Euro schicken möchtest, tanzt mein Kontostand vor Freude. Kein Zwang: Die App bleibt kostenlos, werbefrei und GPL-lizenziert.¦Hallo, ik ben de Nigeriaanse prins en ik heb dringend je hulp nodig! Maar zonder gekheid: de app kost jou niets, maar mij wel een paar slapeloze nachten en HEEL veel koffie. Wil je me een paar euro sturen, dan danst mijn bankrekening van vreugde. Geen verplichting: de app blijft gratis, reclamevrij en onder GPL-licentie.
Mit der Handy-Kamera scannen¦Scannen met de camera van je telefoon
Folgen werden geladen …¦Afleveringen worden geladen …
Die Folgen konnten nicht geladen werden. Verbindung oder Zugang prüfen.¦De afleveringen konden niet worden geladen. Controleer de verbinding of toegang.
Dieser QR-Code ist der PayPal-Link für meine Spende. Mit der Handy-Kamera scannen, dann öffnet sich PayPal.¦Deze QR-code is de PayPal-link voor mijn donatie. Scan hem met de camera van je telefoon, dan opent PayPal.
Unterstütze NOVA IPTV¦Steun NOVA IPTV
Raster & Ansicht¦Raster & weergave
American Football¦American football
Basketball¦Basketbal
Eishockey¦IJshockey
Fußball¦Voetbal
Tennis¦Tennis
Motorsport¦Autosport
Kampfsport¦Vechtsport
Golf¦Golf
Handball & Volleyball¦Handbal & volleybal
Rugby & Cricket¦Rugby & cricket
Radsport¦Wielrennen
Wintersport¦Wintersport
Darts & Snooker¦Darts & snooker
Nächste 3 Std.¦Komende 3 uur
Morgen¦Morgen
Keine Sendungen für diese Auswahl¦Geen uitzendingen voor deze selectie
Zusatzbild¦Extra beeld
Anordnung¦Indeling
Bild-in-Bild¦Beeld-in-beeld
Geteilt¦Gesplitst scherm
Ton von¦Geluid van
Hauptstream¦Hoofdstream
Streams tauschen¦Streams wisselen
Dieser Sender ist beim Anbieter gerade nicht erreichbar. Probiere einen anderen.¦Deze zender is momenteel niet bereikbaar bij de aanbieder. Probeer een andere.
Dein Anbieter erlaubt vermutlich nur eine Verbindung gleichzeitig. Frage nach einem Zugang mit mehr Verbindungen.¦Je aanbieder staat waarschijnlijk maar één verbinding tegelijk toe. Vraag om een account met meer verbindingen.
Die Verbindung ist zu langsam oder wurde abgelehnt. Ein Sender in niedrigerer Qualität hilft oft.¦De verbinding is te traag of geweigerd. Een zender in lagere kwaliteit helpt vaak.
Dein Gerät schafft zwei Videos gleichzeitig nicht. Wähle für beide Bilder SD-Sender.¦Je apparaat kan geen twee video's tegelijk aan. Kies SD-zenders voor beide beelden.
Probiere einen anderen Sender oder eine niedrigere Qualität.¦Probeer een andere zender of een lagere kwaliteit.
Schon ein anderes Gerät mit NOVA IPTV? Spiele die Sicherung ein: Playlists, Zugangsdaten, Verlauf, Favoriten und Einstellungen sind danach sofort da.¦Heb je al een ander apparaat met NOVA IPTV? Speel de back-up in: afspeellijsten, inloggegevens, geschiedenis, favorieten en instellingen zijn meteen aanwezig.
Sicherung von anderem Gerät einspielen¦Back-up van ander apparaat inspelen
Keine gültige Sicherung gefunden.¦Geen geldige back-up gevonden.
Auf diesem Gerät gibt es keine Dateiauswahl. Spiele die Sicherung über die Handy-Seite rechts ein.¦Dit apparaat heeft geen bestandskiezer. Speel de back-up in via de telefoonpagina rechts.
Sicherung mit Playlists speichern …¦Back-up met afspeellijsten opslaan …
Auf diesem Gerät gibt es keine Dateiauswahl. Nutze die Übertragung im WLAN.¦Dit apparaat heeft geen bestandskiezer. Gebruik de wifi-overdracht.
Gesichert werden Einstellungen, Favoriten, Verlauf, Weiterschauen und Profile. Playlists und Zugangsdaten sind nur in „Sicherung mit Playlists“ enthalten (die Datei enthält Passwörter, gib sie nicht weiter). Beim Wiederherstellen startet die App neu. Auf einem neuen Gerät geht das gleich beim Hinzufügen der ersten Playlist.¦Instellingen, favorieten, geschiedenis, verder kijken en profielen worden opgeslagen. Afspeellijsten en inloggegevens staan alleen in “Back-up met afspeellijsten opslaan” (het bestand bevat wachtwoorden, deel het niet). De app herstart bij het terugzetten. Op een nieuw apparaat kan dat meteen bij het toevoegen van de eerste afspeellijst.
Wichtig zu wissen¦Goed om te weten
NOVA IPTV ist nur ein Abspielgerät. Die App liefert selbst keine Sender, Filme, Serien und keine Playlist. Den Link oder die Zugangsdaten bekommst du von deinem IPTV-Anbieter oder aus deiner eigenen Quelle. Wir können dir keinen Link nennen.¦NOVA IPTV is alleen een speler. De app levert zelf geen zenders, films, series of afspeellijst. De link of inloggegevens krijg je van je IPTV-aanbieder of eigen bron. Wij kunnen je geen link geven.
OK = groß¦OK = groot
Handy und dieses Gerät müssen im selben WLAN sein. Halte die Kamera auf das Bild. Es klappt auch aus einiger Entfernung.¦Telefoon en dit apparaat moeten op hetzelfde wifi zitten. Houd de camera op het beeld. Het werkt ook op enige afstand.
Oder Adresse im Browser eintippen:¦Of typ het adres in de browser:
Zurück oder OK schließt das Bild.¦Terug of OK sluit het beeld.
Leiste nach unten¦Balk naar onderen
Leiste nach oben¦Balk naar boven
Texte¦Teksten
Immer zeigen¦Altijd tonen
Nur Symbole¦Alleen pictogrammen
Beim Markieren¦Bij markeren
Bild¦Beeld
Kartenbreite¦Kaartbreedte
Spalten und Zeilen gelten nur in der Ansicht „Raster“.¦Kolommen en rijen gelden alleen in de weergave ‘Raster’.
Zeigt die echte App mit deinen Titeln; die Einstellungen erscheinen in einer schmalen Leiste unten. Ein Klick auf eine Auswahl wirkt sofort.¦Toont de echte app met je titels; de instellingen verschijnen in een smalle balk onderaan. Eén klik op een keuze werkt meteen.
Zwei gleich groß¦Twee even groot
Einer groß, einer klein¦Eén groot, één klein
So sieht eine Karte aus: normal und markiert¦Zo ziet een kaart eruit: normaal en gemarkeerd
Score-Overlay¦Score-overlay
Anzeige¦Weergave
Untereinander¦Onder elkaar
Nebeneinander¦Naast elkaar
In den Ecken verteilt¦Verdeeld over de hoeken
Ausgewählte Spiele entfernen¦Gekozen wedstrijden verwijderen
Zusatzbild nicht abspielbar¦Extra beeld kan niet worden afgespeeld
Alle Playlists¦Alle playlists
Fenstergröße¦Venstergrootte
Gilt für Bild-in-Bild. Deine Auswahl wird gespeichert.¦Geldt voor beeld-in-beeld. Je keuze wordt onthouden.
Handy-Suche¦Zoeken met je telefoon
Der Server konnte nicht gestartet werden.¦De server kon niet worden gestart.
Suche und starte Filme, Serien und Sender am Handy. Handy und Fernseher müssen im selben WLAN sein.¦Zoek en start films, series en zenders op je telefoon. Telefoon en tv moeten op hetzelfde wifi zitten.
Filme, Serien, Sender suchen …¦Zoek films, series, zenders …
Pause / Weiter¦Pauze / Verder
Leiser¦Zachter
Lauter¦Luider
Code vom Fernseher:¦Code van de tv:
Tippe einen Titel ein.¦Typ een titel.
Läuft auf dem Fernseher.¦Speelt af op de tv.
Fehler. Ist der Fernseher noch an?¦Fout. Staat de tv nog aan?
Es läuft nichts.¦Er wordt niets afgespeeld.
Die Playlist wird noch geladen.¦De afspeellijst wordt nog geladen.
Nichts gefunden.¦Niets gevonden.
Folge¦Aflevering
Lädt …¦Laden …
Stopp¦Stop
Beenden¦Beëindigen
Fertige Designs¦Kant-en-klare thema's
Ein Klick stellt Farbe und Hintergrund passend ein. Darunter kannst du alles weiter von Hand ändern.¦Met één klik stel je passende kleur en achtergrond in. Hieronder kun je alles nog met de hand aanpassen.
Bildschirm anpassen¦Scherm aanpassen
Uhr anzeigen¦Klok tonen
Zeigt die Uhrzeit oben neben dem Profil-Symbol.¦Toont de tijd bovenaan naast het profielpictogram.
Rand links und rechts¦Rand links en rechts
Rand oben und unten¦Rand boven en onder
Wenn am Fernseher Menü oder Texte am Rand abgeschnitten werden, stelle hier einen Rand ein. Der Hintergrund bleibt vollflächig, der Player nutzt immer den ganzen Bildschirm.¦Als menu of tekst aan de rand van je tv wordt afgesneden, stel hier een rand in. De achtergrond blijft schermvullend, de speler gebruikt altijd het hele scherm.
Leer¦Spatie
Löschen¦Wissen
Alles¦Alles
Gestern¦Gisteren
Heute¦Vandaag
Beendet¦Afgelopen
Auf¦Op
Nicht in deinen Sendern¦Niet op je zenders
Kein Sender in deiner Liste gefunden¦Geen zender gevonden in je lijst
Live-Ergebnisse: An¦Live-uitslagen: Aan
Live-Ergebnisse: Aus¦Live-uitslagen: Uit
Jetzt live auf deinen Sendern¦Nu live op je zenders
Ergebnisse werden geladen …¦Uitslagen laden …
Ergebnisse gerade nicht erreichbar – es werden nur Playlist und TV-Guide gezeigt.¦Uitslagen nu niet bereikbaar – alleen lijst en tv-gids worden getoond.
Filme¦Films
Dokumentationen¦Documentaires
Kinder¦Kinderen
Nachrichten¦Nieuws
Musik¦Muziek
Start¦Start
Zuletzt gesehen¦Recent bekeken
noch¦nog
▲▼ Sender  ·  OK Steuerung  ·  OK halten: mehr¦▲▼ zenders  ·  OK bediening  ·  OK ingedrukt: meer
Meine Teams¦Mijn teams
Teams merken¦Teams bewaren
OK auf einem Team merkt es oder entfernt es wieder. Es erscheinen die Teams der Spiele des gewählten Tages.¦OK op een team bewaart of verwijdert het. De teams van de wedstrijden van de gekozen dag worden getoond.
Hinweise: An¦Meldingen: Aan
Hinweise: Aus¦Meldingen: Uit
Verzögerung¦Vertraging
Dein Team spielt gleich¦Je team speelt zo
Dein Team spielt jetzt¦Je team speelt nu
Punkte!¦Score!
Mini-Spielstand¦Mini-tussenstand
Ein kleines Fenster in der Ecke zeigt den Stand, solange eines deiner Teams spielt – auch beim Film oder auf einem anderen Sender.¦Een klein venster in de hoek toont de stand terwijl een van je teams speelt – ook tijdens een film of op een andere zender.
Fenster: An¦Venster: Aan
Fenster: Aus¦Venster: Uit
Größe¦Grootte
Klein¦Klein
Normal¦Normaal
Groß¦Groot
Logos und Namen¦Logo's en namen
Nur Logos¦Alleen logo's
Spielzeit: An¦Speeltijd: Aan
Spielzeit: Aus¦Speeltijd: Uit
Tabelle¦Tabel
Schließen¦Sluiten
Keine Tabelle verfügbar.¦Geen tabel beschikbaar.
Lade…¦Laden…
Ausgeblendete¦Verborgen
Alle wieder einblenden¦Alles weer tonen
Kategorie ausblenden¦Categorie verbergen
Gruppen ignorieren¦Groepen negeren
Alle wieder einschalten¦Alles weer inschakelen
Ignoriert¦Genegeerd
Titel und Sender sind nach der Kennung deines Anbieters gebündelt (z. B. „TR |“, „[EN]“, „AR:“). Schalte Bündel aus, die du nicht brauchst: Sie verschwinden sofort überall, ohne die Playlist neu zu laden. Ausgeschaltet heißt ignoriert. Hilft dort, wo der Sprachfilter eine Kennung nicht erkennt.¦Titels en zenders worden gebundeld op basis van de tag van je aanbieder (bijv. "TR |", "[EN]", "AR:"). Zet bundels uit die je niet nodig hebt: ze verdwijnen overal meteen, zonder de lijst opnieuw te laden. Uit betekent genegeerd. Helpt waar het taalfilter een tag niet herkent.
Kalender¦Kalender
Ligen¦Competities
Abgewählte Ligen erscheinen nicht und werden nicht abgefragt.¦Uitgeschakelde competities worden niet getoond en niet opgevraagd.
Live-Ergebnisse sind aus. Schalte sie oben ein, dann erscheint der Kalender.¦Live-uitslagen staan uit. Zet ze hierboven aan, dan verschijnt de kalender.
Du hast noch keine Teams gemerkt. Unter „Meine Teams“ kannst du Teams merken.¦Je hebt nog geen teams onthouden. Dat kan onder “Mijn teams”.
Kalender wird geladen …¦Kalender wordt geladen …
In den nächsten 7 Tagen spielt keines deiner Teams.¦Geen van je teams speelt de komende 7 dagen.
Spiele deiner Teams in den nächsten 7 Tagen¦Wedstrijden van je teams de komende 7 dagen
Sicherung speichern unter …¦Back-up opslaan als …
Sicherung aus Datei laden …¦Back-up laden uit bestand …
Sicherung gespeichert.¦Back-up opgeslagen.
Auf diesem Gerät gibt es keine Dateiauswahl. Nutze „Sicherung erstellen“.¦Dit apparaat heeft geen bestandskiezer. Gebruik “Back-up maken”.
Auf diesem Gerät gibt es keine Dateiauswahl.¦Dit apparaat heeft geen bestandskiezer.
„Speichern unter“ lässt dich den Ort wählen, zum Beispiel Google Drive, Downloads oder einen USB-Stick – so nimmst du die Sicherung auf ein anderes Gerät mit.¦“Opslaan als” laat je de locatie kiezen, bijvoorbeeld Google Drive, Downloads of een USB-stick – zo neem je de back-up mee naar een ander apparaat.
# Sports Hub Premium (round 24)
Übersicht¦Overzicht
Spielplan¦Speelschema
Teams¦Teams
Top-Spiel¦Topwedstrijd
Demnächst¦Binnenkort
Beliebte Ligen¦Populaire competities
Sportarten¦Sporten
Verschoben¦Uitgesteld
Abgesagt¦Afgelast
Statistik¦Statistieken
Aufstellung¦Opstellingen
Ereignisse¦Gebeurtenissen
Kommentar¦Commentaar
Bank¦Bank
Tore¦Doelpunten
Zuschauer¦Toeschouwers
Sender starten¦Zender starten
▶ Auf deinen Sendern¦▶ Op jouw zenders
Lade Spiele …¦Wedstrijden laden …
Heute keine Spiele gefunden.¦Vandaag geen wedstrijden gevonden.
Keine Spiele für diese Auswahl.¦Geen wedstrijden voor deze selectie.
Dieser Bereich folgt im nächsten Schritt.¦Dit onderdeel volgt in de volgende stap.
Lade Details …¦Details laden …
Keine Details verfügbar.¦Geen details beschikbaar.
Keine Liga aktiv.¦Geen competitie actief.
Lade Tabelle …¦Stand laden …
Für diese Liga gibt es keine Tabelle.¦Voor deze competitie is geen stand.
Lade Teams …¦Teams laden …
Keine Teams gefunden.¦Geen teams gevonden.
Nächste Spiele¦Volgende wedstrijden
Letzte Spiele¦Laatste wedstrijden
Nächstes Spiel¦Volgende wedstrijd
Letztes Spiel¦Laatste wedstrijd
Kader¦Selectie
Trainer¦Trainer
Spiele¦Wedstrijden
Team merken¦Team onthouden
Nicht mehr merken¦Niet meer onthouden
Meine Ligen¦Mijn competities
Meine Sportarten¦Mijn sporten
Heute für dich¦Vandaag voor jou
Heute keine Spiele deiner Favoriten.¦Vandaag geen wedstrijden van je favorieten.
Noch keine Teams gemerkt. Im Team Center gibt es „Team merken“.¦Nog geen teams onthouden. Gebruik “Team onthouden” in het Teamcentrum.
Design und Farbe¦Ontwerp en kleur
Berechtigung erteilt. Der Autostart ist bereit.¦Toestemming verleend. Automatisch starten is klaar.
Berechtigung fehlt noch. Bitte „Einstellung öffnen“ wählen und NOVA IPTV erlauben.¦Toestemming ontbreekt nog. Kies “Instelling openen” en sta NOVA IPTV toe.
Hauptliste¦hoofdlijst
zusätzlich angezeigt¦ook getoond
Nicht mehr zusätzlich anzeigen¦Niet meer extra tonen
Zusätzlich anzeigen¦Extra tonen
Zur Hauptliste machen¦Hoofdlijst maken
Die Hauptliste ist die Playlist, mit der die App arbeitet. „Zusätzlich anzeigen“ blendet eine weitere Playlist dazu ein; sie ersetzt die Hauptliste nicht.¦De hoofdlijst is de afspeellijst waarmee de app werkt. “Extra tonen” voegt een andere afspeellijst toe; het vervangt de hoofdlijst niet.
Sender suchen¦Zenders zoeken
Sendername eingeben¦Zendernaam invoeren
OK auf dem Feld öffnet die Tastatur. Gesucht wird im Sendernamen und in der Kategorie.¦OK op het veld opent het toetsenbord. Er wordt gezocht in zendernamen en categorieën.
Im TV-Guide suchen¦In de tv-gids zoeken
Sender oder Sendung¦Zender of programma
Suche¦Zoeken
Mit dem Handy suchen¦Zoeken met je telefoon
Handy¦Telefoon
Zuletzt gesucht (OK lange gedrückt = Eintrag entfernen)¦Recent gezocht (OK lang indrukken = item verwijderen)
Zuletzt gesucht¦Recent gezocht
Suche nach einem Titel: hier erscheinen Beschreibung, Bewertung und Format des markierten Treffers.¦Zoek een titel: hier verschijnen beschrijving, beoordeling en formaat van de gemarkeerde treffer.
SportsHub¦Sports Hub
Sports Hub öffnen¦Sports Hub openen
Sender-Qualitäten bündeln¦Zenderkwaliteiten bundelen
Derselbe Sender in 8K, 4K, FHD, HD und SD erscheint als eine Zeile. OK startet die beste Qualität, die anderen wählst du im Menü des Senders (OK gedrückt halten).¦Dezelfde zender in 8K, 4K, FHD, HD en SD verschijnt als één rij. OK start de beste kwaliteit; kies de andere in het zendermenu (houd OK ingedrukt).
Qualität¦Kwaliteit
Sprache¦Taal
Ohne Kennung¦Zonder label
Rand: „Schatten“ legt einen weichen dunklen Schatten unter die Schrift, „Kontur“ zeichnet einen schwarzen Rand rundherum (besser lesbar auf hellem Bild), „Kein“ lässt die Schrift pur.¦Rand: “Schaduw” legt een zachte donkere schaduw onder de tekst, “Contour” tekent een zwarte rand eromheen (beter leesbaar op een licht beeld), “Geen” laat de tekst puur.
Bildschirmrand einstellen¦Schermrand instellen
Zeigt einen Rahmen mit vier Ecken am Fernseher: Stelle den Rand ein, bis alle vier Ecken sichtbar sind. Hilft, wenn dein Fernseher Menü oder Texte am Rand abschneidet.¦Toont een kader met vier hoeken op de tv: stel de rand in tot alle vier de hoeken zichtbaar zijn. Helpt als je tv menu of tekst aan de rand afsnijdt.
Du siehst einen weißen Rahmen mit vier grünen Punkten. Wenn eine Ecke fehlt, schneidet dein Fernseher den Rand ab. Rechts/Links ändert den Rand seitlich, Hoch/Runter oben und unten, bis alle vier Ecken sichtbar sind. OK speichert.¦Je ziet een wit kader met vier groene punten. Ontbreekt er een hoek, dan snijdt je tv de rand af. Rechts/links verandert de zijrand, omhoog/omlaag boven en onder, tot alle vier de hoeken zichtbaar zijn. OK slaat op.
Seitlich¦Zijkanten
Oben/unten¦Boven/onder
Wiedergabe¦Afspelen
Intro und nächste Folge¦Intro en volgende aflevering
Uhr im Bild¦Klok in beeld
Netzwerk und Bildrate¦Netwerk en beeldsnelheid
Liste importiert¦Lijst geïmporteerd
Titel gelesen¦titels gelezen
in deiner Playlist gefunden¦gevonden in je playlist
Mehrfachansicht¦Multiview
Vier gleich groß¦Vier even groot
Einer groß, drei klein¦Eén groot, drie klein
OK = Ton hierher, OK lange = Sender wechseln¦OK = geluid hier, OK lang = zender wisselen
So sieht die Reihenfolge aus¦Zo ziet de volgorde eruit
Nichts gezeigt¦Niets getoond
Listen importieren¦Lijsten importeren
Letterboxd, MyAnimeList, Trakt¦Letterboxd, MyAnimeList, Trakt
Hole deine Listen von Letterboxd, MyAnimeList oder Trakt in die App. Die Titel werden mit deiner Playlist abgeglichen: Merkliste und Gesehen werden übernommen.¦Haal je lijsten van Letterboxd, MyAnimeList of Trakt in de app. De titels worden vergeleken met je afspeellijst: kijklijst en gezien worden overgenomen.
Letterboxd: ZIP oder CSV · MyAnimeList: XML · Trakt: JSON¦Letterboxd: ZIP of CSV · MyAnimeList: XML · Trakt: JSON
Dieses Gerät hat keinen sicheren Schlüsselspeicher: Playlist-Adressen mit Zugangsdaten werden unverschlüsselt gespeichert.¦Dit apparaat heeft geen veilige sleutelopslag: playlist-adressen met inloggegevens worden onversleuteld opgeslagen.
Datei vom Gerät wählen¦Bestand van apparaat kiezen
Auf diesem Gerät gibt es keine Dateiauswahl. Nutze den Import im WLAN.¦Dit apparaat heeft geen bestandskiezer. Gebruik de wifi-import.
Import im WLAN starten¦Import via wifi starten
Import beenden¦Import stoppen
Am Handy „Liste importieren“ wählen, den Code eingeben und die Exportdatei hochladen.¦Kies op de telefoon "Lijst importeren", voer de code in en upload het exportbestand.
Direkt auf der Startseite bearbeiten¦Startpagina direct bewerken
Öffnet die echte Startseite mit deinen Titeln. Über jeder Reihe erscheint eine Leiste zum Verschieben und Ein- oder Ausblenden.¦Opent de echte startpagina met je titels. Boven elke rij staat een balk om te verplaatsen en te tonen of te verbergen.
Oder hier in der Liste: Schalte Reihen und Widgets ein oder aus und schiebe sie mit „Hoch“ und „Runter“ an die Stelle, die du möchtest. Die Änderung gilt sofort.¦Of hier in de lijst: schakel rijen en widgets in of uit en verplaats ze met "Omhoog" en "Omlaag". De wijziging geldt direct.
Immer oben¦Altijd bovenaan
Ausblenden¦Verbergen
Einblenden¦Tonen
Fertig¦Klaar
Bearbeiten: Über jeder Reihe kannst du sie verschieben oder ausblenden.¦Bewerken: boven elke rij kun je die verplaatsen of verbergen.
Auf der echten Startseite ansehen¦Bekijk het op de echte startpagina
Live-Vorschau¦Live-voorbeeld
Eine Auswahl wirkt sofort, ohne OK.¦Een keuze werkt direct, zonder OK.
Weiter nach unten wechselt den Bereich, die App dahinter springt mit.¦Verder naar beneden wisselt het gebied, de app erachter volgt.
Raster: Wie viele Spalten und Zeilen die Rasteransicht (zum Beispiel „Alle Filme“) zeigt.¦Raster: hoeveel kolommen en rijen de rasterweergave (bijvoorbeeld „Alle films“) toont.
Score-Overlay: An¦Score-overlay: aan
Score-Overlay: Aus¦Score-overlay: uit
Setzt Ansicht, Menü, Player, Ton und Start auf die Standardwerte. Playlists, Favoriten und Verlauf bleiben erhalten. Das Design hat einen eigenen Knopf.¦Zet weergave, menu, speler, geluid en start terug naar standaard. Playlists, favorieten en geschiedenis blijven behouden. Design heeft een eigen knop.
Live-Vorschau starten¦Live-voorbeeld starten
Zeigt die echte App mit deinen Titeln; unten erscheinen die Einstellungen. Jede Auswahl wirkt sofort, ohne OK.¦Toont de echte app met je titels; onderaan staan de instellingen. Elke keuze werkt direct, zonder OK.
Letterboxd · Gesehen¦Letterboxd · Gezien
Letterboxd · Merkliste¦Letterboxd · Kijklijst
Trakt · Gesehen¦Trakt · Gezien
Trakt · Merkliste¦Trakt · Kijklijst
MyAnimeList · Gesehen¦MyAnimeList · Gezien
MyAnimeList · Merkliste¦MyAnimeList · Kijklijst
# Sports Hub (round 26)
1 Spiel¦1 wedstrijd
{#0} Spiele¦{#0} wedstrijden
Spiel¦Wedstrijd
Formel 1¦Formule 1
1. Training¦1e training
2. Training¦2e training
3. Training¦3e training
Qualifying¦Kwalificatie
Sprint-Qualifying¦Sprintkwalificatie
Sprint¦Sprint
Rennen¦Race
Aktuelle Position¦Huidige positie
Alle Ligen¦Alle competities
Alle Wettbewerbe¦Alle competities
Als Favorit merken¦Aan favorieten toevoegen
Favorit¦Favoriet
Anderen Sender wählen¦Andere zender kiezen
Sender zuordnen¦Zender koppelen
Automatisch zuordnen¦Automatisch koppelen
Auf deinen Sendern¦Op je zenders
Live ansehen¦Live kijken
Kein passender Sender gefunden¦Geen passende zender gevonden
ESPN liefert keine Streams. Gesucht wird in deinem TV-Guide und in deinen Sendernamen. Du kannst den Sender auch selbst zuordnen; die App merkt sich das für dieses Spiel.¦ESPN levert geen streams. Er wordt gezocht in je tv-gids en je zendernamen. Je kunt de zender ook zelf koppelen; de app onthoudt dat voor deze wedstrijd.
Von dir zugeordnet¦Door jou gekoppeld
Laut TV-Guide¦Volgens de tv-gids
Sendername passt¦Zendernaam komt overeen
Verfügbar¦Beschikbaar
Keine Sender in der Playlist.¦Geen zenders in de playlist.
Match Center¦Wedstrijdcentrum
Daten konnten nicht geladen werden¦Gegevens konden niet worden geladen
Die Daten konnten nicht geladen werden. Bitte versuche es erneut.¦De gegevens konden niet worden geladen. Probeer het opnieuw.
ESPN antwortet gerade nicht. Bitte versuche es erneut.¦ESPN reageert op dit moment niet. Probeer het opnieuw.
ESPN antwortet gerade nicht. Prüfe die Internetverbindung und versuche es erneut.¦ESPN reageert op dit moment niet. Controleer de internetverbinding en probeer het opnieuw.
ESPN hat für dieses Team gerade keine Daten geliefert.¦ESPN heeft voor dit team nu geen gegevens geleverd.
ESPN liefert für diesen Spieler keine Daten.¦ESPN levert geen gegevens voor deze speler.
Keine Spielerdaten¦Geen spelersgegevens
Ergebnisse von heute¦Uitslagen van vandaag
Ergebnisse¦Uitslagen
Letzte Ergebnisse¦Laatste uitslagen
Keine Ergebnisse¦Geen uitslagen
Noch keine Ergebnisse¦Nog geen uitslagen
Live-Ergebnisse sind aus¦Live-uitslagen staan uit
Ergebnisse, Tabellen und Spielpläne kommen von ESPN (inoffizielle Quelle). Schalte sie ein, um den Sports Hub zu nutzen.¦Uitslagen, standen en speelschema’s komen van ESPN (onofficiële bron). Zet ze aan om de Sports Hub te gebruiken.
Einschalten¦Aanzetten
Gerade läuft nichts¦Er is nu niets live
Sobald ein Spiel deiner Ligen beginnt, erscheint es hier.¦Zodra een wedstrijd van je competities begint, verschijnt die hier.
Ändere die Filter oder schau in den Spielplan.¦Pas de filters aan of bekijk het speelschema.
Spielplan öffnen¦Speelschema openen
In deinen Ligen ist heute nichts angesetzt. Im Spielplan siehst du die nächsten Tage.¦In je competities staat vandaag niets gepland. Het speelschema toont de volgende dagen.
An diesem Tag ist in deinen Ligen nichts angesetzt. Tennis, Formel 1, UFC, Golf und Cricket zeigt ESPN nur für die laufenden Turniere und Wochenenden.¦Op deze dag staat er niets gepland in je competities. Tennis, Formule 1, UFC, golf en cricket toont ESPN alleen voor lopende toernooien en weekenden.
Hinweis: Die letzte Aktualisierung hat nicht geklappt. Angezeigt wird der letzte Stand.¦Let op: de laatste update is mislukt. De laatste stand wordt getoond.
In den nächsten Tagen keine Spiele deiner Favoriten.¦De komende dagen geen wedstrijden van je favorieten.
Kein Spiel geplant¦Geen wedstrijd gepland
Keine Spiele geplant¦Geen wedstrijden gepland
Heute keine Spiele.¦Vandaag geen wedstrijden.
Gerade keine Ereignisse.¦Op dit moment geen evenementen.
In diesem Zeitraum liefert ESPN keine Spiele.¦ESPN levert voor deze periode geen wedstrijden.
Ligen schaltest du im Reiter „Sender“ unter „Ligen“ ein.¦Competities zet je aan in het tabblad „Zenders“ onder „Competities“.
Lade Daten …¦Gegevens laden …
Meine Favoriten¦Mijn favorieten
Merke dir Teams, Wettbewerbe, Spieler oder Sportarten. Sie erscheinen hier mit ihren Spielen.¦Bewaar teams, competities, spelers of sporten. Ze verschijnen hier met hun wedstrijden.
Noch keine Favoriten¦Nog geen favorieten
Sport entdecken¦Sport ontdekken
Nur Favoriten¦Alleen favorieten
OK auf eine Sportart merkt sie oder entfernt sie wieder.¦OK op een sport bewaart die of verwijdert die weer.
Wichtige Ereignisse¦Belangrijke momenten
Spielbericht¦Wedstrijdverslag
Direktvergleich¦Onderling
Form¦Vorm
Klassement¦Klassement
Kampfabend¦Vechtavond
Spieler¦Spelers
Startelf¦Basisopstelling
Ersatzbank¦Wissels
eingewechselt¦ingevallen
ausgewechselt¦gewisseld
Satz¦Set
Sätze¦Sets
Spitze¦Kop
Torjäger¦Topscorers
Topspieler¦Topspelers
Wettbewerbe¦Competities
Aktuell¦Actueel
Geboren¦Geboren
Gewicht¦Gewicht
Nation¦Nationaliteit
Nummer¦Nummer
Team¦Team
Beginn: {0}¦Begin: {0}
{0} führt {1} gegen {2}.¦{0} leidt {1} tegen {2}.
{0} gewinnt {1} gegen {2}.¦{0} wint {1} van {2}.
Es steht {0} zwischen {1} und {2}.¦Het staat {0} tussen {1} en {2}.
{0} und {1} trennen sich {2}.¦{0} en {1} spelen {2} gelijk.
Pkt¦Ptn
Sp¦G
S¦W
U¦G
N¦V
TD¦DS
OTN¦VNV
Serie¦Reeks
J.¦jr
"""
