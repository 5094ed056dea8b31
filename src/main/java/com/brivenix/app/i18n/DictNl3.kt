package com.brivenix.app.i18n

// One entry per line: German source text and Dutch translation, separated by '¦'.
val DictNl3 = """
Halbtransparent¦Halfdoorzichtig
Schatten¦Schaduw
Kontur¦Contour
Action¦Actie
Abenteuer¦Avontuur
Komödie¦Komedie
Krimi¦Misdaad
Dokumentation¦Documentaire
Drama¦Drama
Familie¦Familie
Fantasy¦Fantasy
Historie¦Geschiedenis
Horror¦Horror
Musik¦Muziek
Mystery¦Mysterie
Romantik¦Romantiek
Thriller¦Thriller
Krieg¦Oorlog
Western¦Western
Kinder¦Kinderen
Nachrichten¦Nieuws
Reality¦Reality
Soap¦Soap
Untertitel-Stil¦Ondertitelstijl
Wiedergabe-Tempo¦Afspeelsnelheid
ansehen¦bekijken
schließen¦sluiten
JETZT¦NU
BEENDET¦BEËINDIGD
Letzter Absturz¦Laatste crash
wenig¦weinig
mittel¦gemiddeld
viel¦veel
keiner¦geen
Sleep-Timer¦Slaaptimer
Letzter Kanal¦Laatste zender
Kein Kanal mit dieser Nummer¦Geen zender met dit nummer
Zurück zu Live¦Terug naar live
LIVE¦LIVE
Profile¦Profielen
Verlauf, Favoriten, Jugendschutz je Person¦Geschiedenis, favorieten, kinderslot per persoon
Wer schaut?¦Wie kijkt er?
Hauptprofil¦Hoofdprofiel
Wechseln¦Wisselen
Profil hinzufügen¦Profiel toevoegen
Name des Profils¦Naam van het profiel
Beim Start fragen: Wer schaut?¦Bij het starten vragen: Wie kijkt er?
Zeigt beim Öffnen der App die Profilauswahl, sobald es mehr als ein Profil gibt.¦Toont bij het openen van de app de profielkeuze zodra er meer dan één profiel is.
Beim Wechseln startet die App kurz neu.¦Bij het wisselen start de app kort opnieuw.
Jedes Profil hat eigenen Verlauf, eigene Favoriten, Ansicht, Player-Einstellungen und eigenen Jugendschutz. Playlist, Sprache und Aktualisierung sind für alle gleich.¦Elk profiel heeft een eigen geschiedenis, eigen favorieten, weergave, spelerinstellingen en eigen kinderslot. Playlist, taal en bijwerken zijn voor iedereen gelijk.
Sicherung¦Back-up
Sicherung erstellen¦Back-up maken
Sicherung wiederherstellen¦Back-up herstellen
Sicherung fehlgeschlagen.¦Back-up mislukt.
Keine gültige Sicherung gefunden.¦Geen geldige back-up gevonden.
Gesichert werden Einstellungen, Favoriten, Verlauf, Weiterschauen und Profile. Playlists und Zugangsdaten sind nicht enthalten. Beim Wiederherstellen startet die App neu.¦Opgeslagen worden instellingen, favorieten, geschiedenis, verder kijken en profielen. Playlists en inloggegevens zijn niet inbegrepen. Bij het herstellen start de app opnieuw.
Standard-Ansicht¦Standaardweergave
Oberfläche aktuell ×{0} (Bildschirm {#1} dp breit).¦Interface nu ×{0} (scherm {#1} dp breed).
Standard ist 85 %: mehr Inhalt, Elemente bleiben gut lesbar. „Automatisch“ vergrößert die App auf sehr breiten Bildschirmen.¦Standaard is 85 %: meer inhoud, elementen blijven goed leesbaar. „Automatisch” vergroot de app op zeer brede schermen.
Zuletzt aktualisiert¦Laatst bijgewerkt
Nächste Aktualisierung¦Volgende update
Bereit¦Klaar
Lade…¦Laden…
läuft¦loopt
Startet in {#0} s¦Start over {#0} s
Gespeichert¦Opgeslagen
Anbieter-Kategorien¦Aanbiedercategorieën
Auto-Genres¦Auto-genres
bereit¦klaar
aktiv¦actief
keine¦geen
Installiert¦Geïnstalleerd
Oder vom Handy senden (gleiches WLAN):¦Of verstuur vanaf je telefoon (zelfde wifi):
Bitte mit dem Internet verbinden¦Maak verbinding met internet
So schaltest du NOVA IPTV frei – ohne etwas am Fernseher zu tippen:¦Zo ontgrendel je NOVA IPTV – zonder iets op de tv te typen:
1.  Öffne auf deinem Handy diese Adresse:¦1.  Open op je telefoon dit adres:
3.  Dieser Bildschirm schaltet sich danach automatisch frei.¦3.  Dit scherm wordt daarna automatisch ontgrendeld.
Prüfe …¦Controleren …
Erneut prüfen¦Opnieuw controleren
Neuen Code anfordern¦Nieuwe code aanvragen
Testphase: noch {#0} Tage¦Proefperiode: nog {#0} dagen
Testphase: noch {#0} Tag¦Proefperiode: nog {#0} dag
Entwicklung (ohne Prüfung)¦Ontwikkeling (zonder controle)
Gültig¦Geldig
dauerhaft¦permanent
Gültig bis¦Geldig tot
noch {#0} Tage¦nog {#0} dagen
Öffne auf dem Handy:¦Open op je telefoon:
Der Link gilt 30 Minuten. Nach der Zahlung schaltet sich dieses Gerät automatisch frei.¦De link is 30 minuten geldig. Na de betaling wordt dit apparaat automatisch ontgrendeld.
Geräte ({#0} von {#1})¦Apparaten ({#0} van {#1})
dieses Gerät¦dit apparaat
Entfernen¦Verwijderen
Mit „Entfernen“ wird ein Platz frei, zum Beispiel für einen neuen Fernseher.¦Met „Verwijderen” komt er een plek vrij, bijvoorbeeld voor een nieuwe tv.
Talk¦Talkshow
Wien¦Wenen
Zürich¦Zürich
Belgrad¦Belgrado
Athen¦Athene
Bukarest¦Boekarest
Lissabon¦Lissabon
Moskau¦Moskou
Tokio¦Tokio
Seoul¦Seoul
Mexiko-Stadt¦Mexico-Stad
Indien¦India
Schnell {0}¦Snel {0}
Vancouver¦Vancouver
Private Version¦Privéversie
Zu viele Fehlversuche. Bitte in {#0} s erneut versuchen.¦Te veel mislukte pogingen. Probeer het over {#0} s opnieuw.
Bitte eine gültige Adresse eingeben (beginnt mit http:// oder https://).¦Voer een geldig adres in (begint met http:// of https://).
Angaben unvollständig: Server, Benutzername und Passwort nötig.¦Gegevens onvolledig: server, gebruikersnaam en wachtwoord nodig.
Der Server hat keine Daten geliefert.¦De server heeft geen gegevens geleverd.
Keine Sender in der Playlist gefunden.¦Geen zenders gevonden in de playlist.
Zugang abgelehnt ({#0}). Benutzername, Passwort oder Abo prüfen.¦Toegang geweigerd ({#0}). Controleer gebruikersnaam, wachtwoord of abonnement.
Playlist nicht gefunden (404). Adresse prüfen.¦Playlist niet gevonden (404). Controleer het adres.
Der Anbieter begrenzt gerade die Verbindungen ({#0}). Später erneut versuchen.¦De aanbieder beperkt op dit moment de verbindingen ({#0}). Probeer het later opnieuw.
Laden fehlgeschlagen.¦Laden mislukt.
Laden fehlgeschlagen ({0}).¦Laden mislukt ({0}).
Server nicht gefunden. Adresse und Internetverbindung prüfen.¦Server niet gevonden. Controleer het adres en de internetverbinding.
Zeitüberschreitung: Der Server antwortet nicht.¦Time-out: de server reageert niet.
Keine Verbindung zum Server.¦Geen verbinding met de server.
Sichere Verbindung fehlgeschlagen (Zertifikat).¦Beveiligde verbinding mislukt (certificaat).
Ungültige Adresse.¦Ongeldig adres.
Die Playlist ist zu groß für den Speicher dieses Geräts.¦De playlist is te groot voor het geheugen van dit apparaat.
Verbindung unterbrochen. Bitte erneut versuchen.¦Verbinding verbroken. Probeer het opnieuw.
Verbindung wieder da – lade neu …¦Verbinding hersteld – opnieuw laden …
Bildschirm kann nicht wach gehalten werden – der Bildschirmschoner kann starten.¦Het scherm kan niet worden wakker gehouden – de schermbeveiliging kan starten.
Automatische Genres brauchen den TMDB-Schlüssel (Datei secrets.properties im Projektordner).¦Automatische genres hebben de TMDB-sleutel nodig (bestand secrets.properties in de projectmap).
Bildschirm wach¦Scherm wakker
an¦aan
aus¦uit
Dieses Profil ist durch den Jugendschutz gesperrt. Profile wechseln und bearbeiten geht nur mit der PIN.¦Dit profiel is geblokkeerd door het kinderslot. Profielen wisselen en bewerken kan alleen met de pincode.
Das zuletzt genutzte Profil ist durch den Jugendschutz gesperrt. Zum Wechseln bitte dessen PIN eingeben.¦Het laatst gebruikte profiel is geblokkeerd door het kinderslot. Voer de pincode in om te wisselen.
Eigene Farben¦Eigen kleuren
Farbe 1 · Flächen¦Kleur 1 · Vlakken
Farbe 2 · Hervorhebung¦Kleur 2 · Accenten
Farbe 2 · automatisch¦Kleur 2 · automatisch
Farbe 2 ist auf diesem Hintergrund schwer lesbar.¦Kleur 2 is op deze achtergrond slecht leesbaar.
Farbe 1 färbt Knöpfe, Balken und markierte Flächen – die Schrift darauf wird automatisch hell oder dunkel, damit sie lesbar bleibt. Farbe 2 färbt Hervorhebungen, Rahmen und farbige Schrift. „Automatisch“ berechnet Farbe 2 passend zu Farbe 1.¦Kleur 1 kleurt knoppen, balken en gemarkeerde vlakken – de tekst erop wordt automatisch licht of donker, zodat die leesbaar blijft. Kleur 2 kleurt accenten, randen en gekleurde tekst. „Automatisch” berekent kleur 2 passend bij kleur 1.
NOVAIPTV Navy¦NOVAIPTV Navy
NOVA Nacht¦NOVA Nacht
Einfacher mit dem Handy¦Makkelijker met je telefoon
Mit der Fernbedienung zu tippen ist mühsam. Schick die Zugangsdaten lieber vom Handy:¦Typen met de afstandsbediening is lastig. Stuur de inloggegevens liever vanaf je telefoon:
Handy mit demselben WLAN verbinden wie dieses Gerät.¦Verbind je telefoon met hetzelfde wifi-netwerk als dit apparaat.
Im Browser des Handys diese Adresse öffnen:¦Open dit adres in de browser van je telefoon:
Den Code von hier eingeben:¦Voer de code van hier in:
Zugangsdaten eintragen und senden. Die Playlist wird danach automatisch geladen.¦Vul de inloggegevens in en verstuur. De playlist wordt daarna automatisch geladen.
Die Übertragung vom Handy ist gerade nicht verfügbar. Das Gerät muss mit dem WLAN verbunden sein.¦Overdracht vanaf de telefoon is nu niet beschikbaar. Het apparaat moet met wifi verbonden zijn.
Code¦Code
Playlist wird geladen¦Playlist wordt geladen
Verbindung zum Server wird aufgebaut …¦Verbinding met de server wordt opgebouwd …
Sender werden heruntergeladen …¦Zenders worden gedownload …
Kategorien werden sortiert …¦Categorieën worden gesorteerd …
Playlist wird gespeichert …¦Playlist wordt opgeslagen …
heruntergeladen¦gedownload
Große Playlists können bis zu einer Minute dauern.¦Grote playlists kunnen tot een minuut duren.
Deine Bibliothek ist für automatische Genres zu groß (über 60.000 Filme und Serien). Es werden die Kategorien deines Anbieters verwendet. Blende unten Sprachen aus, die du nicht brauchst – dann passt es wieder.¦Je bibliotheek is te groot voor automatische genres (meer dan 60.000 films en series). De categorieën van je aanbieder worden gebruikt. Verberg hieronder talen die je niet nodig hebt – dan past het weer.
Sprachen der Inhalte¦Talen van de inhoud
Blende Sprachen aus, die du nicht brauchst – sie verschwinden dann überall: Startseite, Filme, Serien, Live-TV und Suche. Erkannt wird die Kennzeichnung deines Anbieters (z. B. „DE |“, „[TR]“, „GERMAN“). Das ist bei IPTV-Anbietern die Sprache der Tonspur, nicht das Herkunftsland des Films.¦Verberg talen die je niet nodig hebt – ze verdwijnen dan overal: startpagina, films, series, live-tv en zoeken. Herkend wordt de markering van je aanbieder (bijv. „DE |”, „[TR]”, „GERMAN”). Bij IPTV-aanbieders is dat de taal van het geluidsspoor, niet het land van herkomst van de film.
Sprachen werden gezählt …¦Talen worden geteld …
Noch keine Playlist geladen.¦Nog geen playlist geladen.
Nur meine Sprache¦Alleen mijn taal
Alle zeigen¦Alles tonen
Ohne Kennung¦Zonder markering
Genres, Sprachen der Inhalte¦Genres, talen van de inhoud
Genres werden erkannt¦Genres worden herkend
Länder werden ergänzt¦Landen worden aangevuld
Automatische Genres sind für diese Auswahl ausgeschaltet¦Automatische genres zijn uitgeschakeld voor deze selectie
Deine Bibliothek hat {#0} Filme und Serien – die Grenze für automatische Genres liegt bei {#1}. Blende in Einstellungen > Playlists > „Sprachen der Inhalte“ die Sprachen aus, die du nicht brauchst. Danach werden die Genres im Hintergrund erkannt.¦Je bibliotheek heeft {#0} films en series – de grens voor automatische genres ligt bij {#1}. Verberg in Instellingen > Playlists > „Talen van de inhoud” de talen die je niet nodig hebt. Daarna worden de genres op de achtergrond herkend.
Genres werden gerade im Hintergrund erkannt. Die Kategorien erscheinen nach und nach.¦Genres worden nu op de achtergrond herkend. De categorieën verschijnen na en na.
Sprachauswahl wird angewendet …¦Taalkeuze wordt toegepast …
Ausgeblendete Sprachen werden gar nicht erst geladen. Das spart viel Arbeitsspeicher und macht große Playlists schneller.¦Verborgen talen worden helemaal niet geladen. Dat bespaart veel werkgeheugen en maakt grote playlists sneller.
Mindestens eine Sprache muss sichtbar bleiben.¦Minstens één taal moet zichtbaar blijven.
Geladen: {#0} Sender mit Programm (gekürzt, Speicher knapp)¦Geladen: {#0} zenders met programma (ingekort, geheugen krap)
Alle Sprachen dieser Playlist sind ausgeblendet¦Alle talen van deze playlist zijn verborgen
Alle Sprachen zeigen¦Alle talen tonen
Neue Infos · aktualisieren¦Nieuwe info · vernieuwen
Suche …¦Zoeken …
Profil {#0}¦Profiel {#0}
Sende deine Playlist an den Fernseher. Den Code siehst du auf dem Bildschirm.¦Stuur je playlist naar de tv. De code zie je op het scherm.
M3U-Link¦M3U-link
Code vom Fernseher¦Code van de tv
An den Fernseher senden¦Naar de tv sturen
oder Xtream-Login¦of Xtream-login
Gesendet. Schau jetzt auf den Fernseher.¦Verzonden. Kijk nu naar de tv.
Falscher Code. Bitte zurück und erneut versuchen.¦Verkeerde code. Ga terug en probeer opnieuw.
Eingabe unvollständig oder ungültig.¦Invoer onvolledig of ongeldig.
Zu viele Fehlversuche. Auf dem Fernseher neu starten.¦Te veel mislukte pogingen. Start opnieuw op de tv.
Laden¦Laden
Playlist wird heruntergeladen …¦Playlist wordt gedownload …
Download wird fortgesetzt …¦Download wordt hervat …
Verbindung unterbrochen – neuer Versuch …¦Verbinding verbroken – nieuwe poging …
Download konnte nicht fortgesetzt werden. Bitte erneut versuchen.¦Download kon niet worden hervat. Probeer het opnieuw.
Playlist wird geprüft …¦Playlist wordt gecontroleerd …
Titel werden eingelesen …¦Titels worden ingelezen …
Gespeicherte Playlist wird gelesen …¦Opgeslagen playlist wordt gelezen …
Sprachen auswählen¦Talen kiezen
Laden abgebrochen. Deine Angaben bleiben gespeichert.¦Laden afgebroken. Je gegevens blijven bewaard.
Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. Bitte weniger Sprachen wählen.¦De gekozen inhoud is te groot voor het geheugen van dit apparaat. Kies minder talen.
Zu wenig freier Speicherplatz auf dem Gerät. Bitte Platz schaffen (z. B. unbenutzte Apps löschen) und erneut versuchen.¦Te weinig vrije opslagruimte op het apparaat. Maak ruimte vrij (bijv. ongebruikte apps verwijderen) en probeer opnieuw.
Noch einmal Zurück drücken zum Abbrechen¦Druk nog een keer op Terug om te annuleren
Deine Angaben sind gespeichert – bei einer Unterbrechung geht es beim nächsten Start weiter.¦Je gegevens zijn opgeslagen – bij een onderbreking gaat het bij de volgende start verder.
Bitte mindestens eine Sprache wählen.¦Kies minstens één taal.
Passt in den Speicher dieses Geräts.¦Past in het geheugen van dit apparaat.
Das Laden wurde mehrmals unterbrochen. Deine Angaben sind gespeichert – drücke „Hinzufügen“, um es erneut zu versuchen.¦Het laden is meerdere keren onderbroken. Je gegevens zijn opgeslagen – druk op „Toevoegen” om het opnieuw te proberen.
Meine Sprache zeigen¦Mijn taal tonen
Welche Inhalte möchtest du sehen?¦Welke inhoud wil je zien?
Diese Playlist ist sehr groß: {#0} Titel in {#1} Sprachen.¦Deze playlist is erg groot: {#0} titels in {#1} talen.
Wähle die Sprachen, die du sprichst – dann zeigt dir die App nur Filme, Serien und Sender in diesen Sprachen. Das Laden geht deutlich schneller und braucht weniger Speicher. Ändern kannst du das jederzeit unter Einstellungen > Sprachen.¦Kies de talen die je spreekt – dan toont de app alleen films, series en zenders in die talen. Het laden gaat veel sneller en kost minder geheugen. Je kunt dit altijd wijzigen onder Instellingen > Talen.
Alles laden¦Alles laden
„Alles laden“ lädt alle {#0} Titel. Das kann einige Minuten dauern.¦„Alles laden” laadt alle {#0} titels. Dat kan enkele minuten duren.
Markiere die Sprachen, deren Titel du sehen möchtest. Erkannt wird die Kennzeichnung deines Anbieters (z. B. „DE |“ oder „[TR]“) – bei IPTV ist das die Sprache der Tonspur, nicht das Herkunftsland.¦Markeer de talen waarvan je de titels wilt zien. Herkend wordt de markering van je aanbieder (bijv. „DE |” of „[TR]”) – bij IPTV is dat de taal van het geluidsspoor, niet het land van herkomst.
Gewählt: {#0} Titel¦Gekozen: {#0} titels
Sehr groß für dieses Gerät – das Laden kann lange dauern.¦Erg groot voor dit apparaat – het laden kan lang duren.
Diese Auswahl ist sehr groß für dieses Gerät – das Laden kann lange dauern.¦Deze selectie is erg groot voor dit apparaat – het laden kan lang duren.
Die Sprachauswahl erscheint, sobald der Download fertig ist.¦De taalkeuze verschijnt zodra de download klaar is.
Das dauert ungewöhnlich lange. Mit der Sprachauswahl lädst du nur die Titel, die du wirklich brauchst.¦Dit duurt ongewoon lang. Met de taalkeuze laad je alleen de titels die je echt nodig hebt.
Sprachen wählen¦Talen kiezen
Weiter warten¦Verder wachten
Aus = Kategorien deines Anbieters (Standard). Umschalten geht auch direkt in der Ansicht „Kategorien“.¦Uit = categorieën van je aanbieder (standaard). Omschakelen kan ook direct in de weergave „Categorieën”.
Folgen {0}¦Afleveringen {0}
{#0} Abschnitte¦{#0} onderdelen
Links/Rechts = Abschnitt wechseln¦Links/rechts = onderdeel wisselen
Zu Folge springen¦Naar aflevering springen
Gehe zu Folge …¦Ga naar aflevering …
Folgennummer¦Afleveringsnummer
Springen¦Springen
Fortsetzen¦Hervatten
Gesehen¦Gezien
Weiter mit {0}¦Verder met {0}
Als Nächstes¦Hierna
Menü-Taste oder OK lange drücken = entfernen¦Menutoets of OK lang indrukken = verwijderen
Aus „Weiterschauen“ entfernt¦Uit „Verder kijken” verwijderd
Rechts / Vorspulen = 50 weiter¦Rechts / vooruitspoelen = 50 verder
Zurückspulen = zurück¦Terugspoelen = terug
Links schließt¦Links sluit
Italienisch¦Italiaans
Portugiesisch¦Portugees
Polnisch¦Pools
Russisch¦Russisch
Arabisch¦Arabisch
Niederländisch¦Nederlands
"""
