package com.brivenix.app.i18n

// One entry per line, the translations of an entry separated by '¦'.
val DictB = """
Noch einmal Zurück drücken zum Beenden¦Press Back again to exit¦Çıkmak için tekrar Geri'ye basın¦Pritisnite Nazad ponovo za izlaz¦Pritisnite Natrag ponovo za izlaz¦Pritisnite Nazad ponovo za izlaz¦Pulsa Atrás otra vez para salir¦Appuyez à nouveau sur Retour pour quitter¦Premi di nuovo Indietro per uscire
Die Playlist konnte nicht geladen werden¦The playlist could not be loaded¦Playlist yüklenemedi¦Playlista nije mogla biti učitana¦Playlista nije mogla biti učitana¦Plejlista nije mogla biti učitana¦No se pudo cargar la lista¦Impossible de charger la playlist¦Impossibile caricare la playlist
Noch keine Sender¦No channels yet¦Henüz kanal yok¦Još nema kanala¦Još nema kanala¦Još nema kanala¦Aún no hay canales¦Aucune chaîne pour l'instant¦Ancora nessun canale
Prüfe die Internetverbindung, die Adresse und die Zugangsdaten.¦Check your internet connection, the address and your login details.¦İnternet bağlantınızı, adresi ve giriş bilgilerinizi kontrol edin.¦Provjerite internetsku vezu, adresu i pristupne podatke.¦Provjerite internetsku vezu, adresu i pristupne podatke.¦Provjerite internetsku vezu, adresu i pristupne podatke.¦Comprueba la conexión a internet, la dirección y los datos de acceso.¦Vérifiez la connexion internet, l'adresse et les identifiants.¦Controlla la connessione internet, l'indirizzo e le credenziali.
Erneut versuchen¦Try again¦Tekrar dene¦Pokušaj ponovo¦Pokušaj ponovo¦Pokušaj ponovo¦Reintentar¦Réessayer¦Riprova
Im Trend¦Trending¦Trendler¦U trendu¦U trendu¦U trendu¦Tendencias¦Tendances¦Di tendenza
Top 10¦Top 10¦İlk 10¦Top 10¦Top 10¦Top 10¦Top 10¦Top 10¦Top 10
Top bewertet¦Top rated¦En yüksek puanlılar¦Najbolje ocijenjeno¦Najbolje ocijenjeno¦Najbolje ocenjeno¦Mejor valoradas¦Les mieux notés¦I più votati
Diese Playlist enthält keine Filme oder Serien. Live TV findest du links.¦This playlist contains no movies or series. You'll find Live TV on the left.¦Bu playlistte film veya dizi yok. Canlı TV solda.¦Ova playlista nema filmova ni serija. Live TV je lijevo.¦Ova playlista nema filmova ni serija. Live TV je lijevo.¦Ova plejlista nema filmova ni serija. Live TV je levo.¦Esta lista no contiene películas ni series. La TV en directo está a la izquierda.¦Cette playlist ne contient ni films ni séries. La TV en direct est à gauche.¦Questa playlist non contiene film o serie. La TV in diretta è a sinistra.
Filme¦Movies¦Filmler¦Filmovi¦Filmovi¦Filmovi¦Películas¦Films¦Film
Serien¦Series¦Diziler¦Serije¦Serije¦Serije¦Series¦Séries¦Serie
Alle {#0}¦All {#0}¦Tümü ({#0})¦Sve ({#0})¦Sve ({#0})¦Sve ({#0})¦Todos ({#0})¦Tous ({#0})¦Tutti ({#0})
Alle {0}¦All {0}¦Tüm {0}¦Sve: {0}¦Sve: {0}¦Sve: {0}¦Todo: {0}¦Tout : {0}¦Tutti: {0}
Keine {0} in dieser Playlist¦No {0} in this playlist¦Bu playlistte {0} yok¦Nema stavke {0} u ovoj playlisti¦Nema stavke {0} u ovoj playlisti¦Nema stavke {0} u ovoj plejlisti¦No hay {0} en esta lista¦Aucun(e) {0} dans cette playlist¦Nessun elemento {0} in questa playlist
Weitere Kategorien findest du unter „Kategorien“ oben.¦You'll find more categories under “Categories” above.¦Daha fazla kategori için yukarıdaki “Kategoriler”de bakın.¦Više kategorija pronađite pod „Kategorije“ gore.¦Više kategorija pronađite pod „Kategorije“ gore.¦Više kategorija pronađite pod „Kategorije“ gore.¦Más categorías encontrarás arriba en «Categorías».¦Retrouvez d'autres catégories sous « Catégories » en haut.¦Altre categorie sono sotto «Categorie» in alto.
Filme, Serien oder Sender suchen…¦Search movies, series or channels…¦Film, dizi veya kanal ara…¦Traži filmove, serije ili kanale…¦Traži filmove, serije ili kanale…¦Pretraži filmove, serije ili kanale…¦Buscar películas, series o canales…¦Rechercher films, séries ou chaînes…¦Cerca film, serie o canali…
Letzte Suchanfragen¦Recent searches¦Son aramalar¦Nedavne pretrage¦Nedavne pretrage¦Nedavne pretrage¦Búsquedas recientes¦Recherches récentes¦Ricerche recenti
Verlauf löschen¦Clear history¦Geçmişi sil¦Obriši historiju¦Obriši povijest¦Obriši istoriju¦Borrar historial¦Effacer l'historique¦Cancella cronologia
Keine Treffer für „{0}“¦No results for “{0}”¦“{0}” için sonuç yok¦Nema rezultata za „{0}“¦Nema rezultata za „{0}“¦Nema rezultata za „{0}“¦Sin resultados para «{0}»¦Aucun résultat pour « {0} »¦Nessun risultato per «{0}»
Suche „{0}“¦Search “{0}”¦Arama “{0}”¦Pretraga „{0}“¦Pretraga „{0}“¦Pretraga „{0}“¦Búsqueda «{0}»¦Recherche « {0} »¦Ricerca «{0}»
Live TV¦Live TV¦Canlı TV¦Live TV¦Live TV¦Live TV¦TV en directo¦TV en direct¦TV in diretta
Weiterschauen¦Continue watching¦İzlemeye devam et¦Nastavi gledati¦Nastavi gledati¦Nastavi gledati¦Seguir viendo¦Reprendre la lecture¦Continua a guardare
Mehr Infos¦More info¦Daha fazla bilgi¦Više informacija¦Više informacija¦Više informacija¦Más información¦Plus d'infos¦Altre info
Favoriten¦Favorites¦Favoriler¦Favoriti¦Favoriti¦Favoriti¦Favoritos¦Favoris¦Preferiti
Alle Sender¦All channels¦Tüm kanallar¦Svi kanali¦Svi kanali¦Svi kanali¦Todos los canales¦Toutes les chaînes¦Tutti i canali
Noch keine Favoriten. Sender mit OK (gedrückt halten) oder der Menü-Taste als Favorit markieren.¦No favorites yet. Mark channels as favorite by holding OK or pressing the Menu key.¦Henüz favori yok. Kanalları OK'e basılı tutarak veya Menü tuşuyla favori yapın.¦Još nema favorita. Označite kanale kao favorite držanjem OK ili tipkom Meni.¦Još nema favorita. Označite kanale kao favorite držanjem OK ili tipkom Izbornik.¦Još nema favorita. Označite kanale kao favorite držanjem OK ili tasterom Meni.¦Aún no hay favoritos. Marca canales como favoritos manteniendo OK o con la tecla Menú.¦Aucun favori. Marquez des chaînes en maintenant OK ou avec la touche Menu.¦Ancora nessun preferito. Segna i canali tenendo premuto OK o con il tasto Menu.
Keine Sender¦No channels¦Kanal yok¦Nema kanala¦Nema kanala¦Nema kanala¦Sin canales¦Aucune chaîne¦Nessun canale
Violett & Türkis¦Violet & Turquoise¦Mor ve Turkuaz¦Ljubičasta i tirkizna¦Ljubičasta i tirkizna¦Ljubičasta i tirkizna¦Violeta y turquesa¦Violet et turquoise¦Viola e turchese
Ozean¦Ocean¦Okyanus¦Okean¦Ocean¦Okean¦Océano¦Océan¦Oceano
Smaragd¦Emerald¦Zümrüt¦Smaragd¦Smaragd¦Smaragd¦Esmeralda¦Émeraude¦Smeraldo
Sonnenuntergang¦Sunset¦Gün batımı¦Zalazak sunca¦Zalazak sunca¦Zalazak sunca¦Atardecer¦Coucher de soleil¦Tramonto
Rosé¦Rosé¦Pembe¦Roze¦Roze¦Roze¦Rosa¦Rosé¦Rosa
Gold¦Gold¦Altın¦Zlatna¦Zlatna¦Zlatna¦Oro¦Or¦Oro
Orange¦Orange¦Turuncu¦Narandžasta¦Narandžasta¦Narandžasta¦Naranja¦Orange¦Arancione
Eisblau¦Ice blue¦Buz mavisi¦Ledeno plava¦Ledeno plava¦Ledeno plava¦Azul hielo¦Bleu glacier¦Azzurro ghiaccio
Limette¦Lime¦Misket limonu¦Limeta¦Limeta¦Limeta¦Lima¦Citron vert¦Lime
Purpur¦Purple¦Mor¦Purpurna¦Purpurna¦Purpurna¦Púrpura¦Pourpre¦Porpora
Schiefer¦Slate¦Arduvaz¦Škriljac¦Škriljac¦Škriljac¦Pizarra¦Ardoise¦Ardesia
Mitternacht¦Midnight¦Gece yarısı¦Ponoć¦Ponoć¦Ponoć¦Medianoche¦Minuit¦Mezzanotte
OLED-Schwarz¦OLED black¦OLED siyahı¦OLED crna¦OLED crna¦OLED crna¦Negro OLED¦Noir OLED¦Nero OLED
Graphit¦Graphite¦Grafit¦Grafit¦Grafit¦Grafit¦Grafito¦Graphite¦Grafite
Tiefblau¦Deep blue¦Koyu mavi¦Tamnoplava¦Tamnoplava¦Tamnoplava¦Azul profundo¦Bleu profond¦Blu profondo
Aus¦Off¦Kapalı¦Isključeno¦Isključeno¦Isključeno¦Desactivado¦Désactivé¦Disattivato
An¦On¦Açık¦Uključeno¦Uključeno¦Uključeno¦Activado¦Activé¦Attivato
Dezent¦Subtle¦Hafif¦Suptilno¦Suptilno¦Suptilno¦Sutil¦Discret¦Discreto
Normal¦Normal¦Normal¦Normalno¦Normalno¦Normalno¦Normal¦Normal¦Normale
Endet um {0}¦Ends at {0}¦Bitiş: {0}¦Završava u {0}¦Završava u {0}¦Završava u {0}¦Termina a las {0}¦Fin à {0}¦Finisce alle {0}
Klein¦Small¦Küçük¦Malo¦Malo¦Malo¦Pequeño¦Petit¦Piccolo
Mittel¦Medium¦Orta¦Srednje¦Srednje¦Srednje¦Medio¦Moyen¦Medio
Groß¦Large¦Büyük¦Veliko¦Veliko¦Veliko¦Grande¦Grand¦Grande
Kompakt¦Compact¦Kompakt¦Kompaktno¦Kompaktno¦Kompaktno¦Compacto¦Compact¦Compatto
Jetzt¦Now¦Şimdi¦Sada¦Sada¦Sada¦Ahora¦Maintenant¦Adesso
Jetzt {0}¦Now {0}¦Şimdi {0}¦Sada {0}¦Sada {0}¦Sada {0}¦Ahora {0}¦Maintenant {0}¦Adesso {0}
TV-Guide – Ansicht¦TV guide – view¦TV rehberi – görünüm¦TV vodič – prikaz¦TV vodič – prikaz¦TV vodič – prikaz¦Guía de TV – vista¦Guide TV – affichage¦Guida TV – vista
Zoom¦Zoom¦Yakınlaştırma¦Zum¦Zum¦Zum¦Zoom¦Zoom¦Zoom
Zeilenhöhe¦Row height¦Satır yüksekliği¦Visina reda¦Visina reda¦Visina reda¦Altura de fila¦Hauteur de ligne¦Altezza riga
Vergangene Sendungen¦Past programs¦Geçmiş programlar¦Prošle emisije¦Prošle emisije¦Prošle emisije¦Programas pasados¦Programmes passés¦Programmi passati
Zurück = schließen¦Back = close¦Geri = kapat¦Nazad = zatvori¦Natrag = zatvori¦Nazad = zatvori¦Atrás = cerrar¦Retour = fermer¦Indietro = chiudi
Menü-Taste im TV-Guide = Zoom¦Menu key in the TV guide = zoom¦TV rehberinde Menü tuşu = yakınlaştırma¦Tipka Meni u TV vodiču = zum¦Tipka Izbornik u TV vodiču = zum¦Taster Meni u TV vodiču = zum¦Tecla Menú en la guía de TV = zoom¦Touche Menu dans le guide TV = zoom¦Tasto Menu nella guida TV = zoom
Zeitzone {0} (änderbar unter Einstellungen > Sprache & Region)¦Time zone {0} (change under Settings > Language & region)¦Saat dilimi {0} (Ayarlar > Dil ve bölge altında değiştirilebilir)¦Vremenska zona {0} (mijenja se u Postavke > Jezik i regija)¦Vremenska zona {0} (mijenja se u Postavke > Jezik i regija)¦Vremenska zona {0} (menja se u Podešavanja > Jezik i region)¦Zona horaria {0} (se cambia en Ajustes > Idioma y región)¦Fuseau horaire {0} (modifiable dans Réglages > Langue et région)¦Fuso orario {0} (modificabile in Impostazioni > Lingua e regione)
Sendungen¦Programs¦Programlar¦Emisije¦Emisije¦Emisije¦Programas¦Programmes¦Programmi
Sender¦Channels¦Kanallar¦Kanali¦Kanali¦Kanali¦Canales¦Chaînes¦Canali
Menü¦Menu¦Menü¦Meni¦Izbornik¦Meni¦Menú¦Menu¦Menu
Zurück¦Back¦Geri¦Nazad¦Natrag¦Nazad¦Atrás¦Retour¦Indietro
in {#0} Min¦in {#0} min¦{#0} dk sonra¦za {#0} min¦za {#0} min¦za {#0} min¦en {#0} min¦dans {#0} min¦tra {#0} min
noch {#0} Min¦{#0} min left¦{#0} dk kaldı¦još {#0} min¦još {#0} min¦još {#0} min¦quedan {#0} min¦encore {#0} min¦ancora {#0} min
Keine Beschreibung vorhanden.¦No description available.¦Açıklama yok.¦Opis nije dostupan.¦Opis nije dostupan.¦Opis nije dostupan.¦Sin descripción.¦Aucune description.¦Nessuna descrizione.
TV-Guide¦TV guide¦TV rehberi¦TV vodič¦TV vodič¦TV vodič¦Guía de TV¦Guide TV¦Guida TV
Wähle eine Sendung mit den Pfeiltasten, OK schaltet auf den Sender.¦Select a program with the arrow keys, OK switches to the channel.¦Ok tuşlarıyla bir program seçin, OK kanala geçer.¦Odaberite emisiju strelicama, OK prebacuje na kanal.¦Odaberite emisiju strelicama, OK prebacuje na kanal.¦Odaberite emisiju strelicama, OK prebacuje na kanal.¦Elige un programa con las flechas; OK cambia al canal.¦Choisissez une émission avec les flèches, OK affiche la chaîne.¦Scegli un programma con le frecce, OK passa al canale.
Zurück bringt dich zur Senderspalte, nochmal Zurück schließt.¦Back takes you to the channel column, press Back again to close.¦Geri sizi kanal sütununa götürür, tekrar Geri kapatır.¦Nazad vodi u stupac kanala, ponovni Nazad zatvara.¦Natrag vodi u stupac kanala, ponovni Natrag zatvara.¦Nazad vodi u kolonu kanala, ponovni Nazad zatvara.¦Atrás te lleva a la columna de canales; otra vez Atrás cierra.¦Retour mène à la colonne des chaînes, un second Retour ferme.¦Indietro porta alla colonna dei canali, ancora Indietro chiude.
lädt …¦loading …¦yükleniyor …¦učitavanje …¦učitavanje …¦učitavanje …¦cargando …¦chargement …¦caricamento …
Kein Programm verfügbar¦No guide data available¦Program bilgisi yok¦Program nije dostupan¦Program nije dostupan¦Program nije dostupan¦Programación no disponible¦Programme indisponible¦Programma non disponibile
Kein Programm für diesen Sender¦No guide data for this channel¦Bu kanal için program yok¦Nema programa za ovaj kanal¦Nema programa za ovaj kanal¦Nema programa za ovaj kanal¦Sin programación para este canal¦Aucun programme pour cette chaîne¦Nessun programma per questo canale
Danach {0}¦Next: {0}¦Sonra: {0}¦Zatim: {0}¦Zatim: {0}¦Zatim: {0}¦Después: {0}¦Ensuite : {0}¦Dopo: {0}
OK halten = Kategorie als Favorit¦Hold OK = favorite category¦OK'i basılı tut = kategoriyi favori yap¦Drži OK = kategorija kao favorit¦Drži OK = kategorija kao favorit¦Drži OK = kategorija kao favorit¦Mantén OK = categoría favorita¦Maintenir OK = catégorie favorite¦Tieni premuto OK = categoria preferita
OK = ansehen¦OK = watch¦OK = izle¦OK = gledaj¦OK = gledaj¦OK = gledaj¦OK = ver¦OK = regarder¦OK = guarda
halten = Favorit¦hold = favorite¦basılı tut = favori¦drži = favorit¦drži = favorit¦drži = favorit¦mantener = favorito¦maintenir = favori¦tieni premuto = preferito
Mono¦Mono¦Mono¦Mono¦Mono¦Mono¦Mono¦Mono¦Mono
Stereo¦Stereo¦Stereo¦Stereo¦Stereo¦Stereo¦Estéreo¦Stéréo¦Stereo
{#0} Kanäle¦{#0} channels¦{#0} kanal¦{#0} kanala¦{#0} kanala¦{#0} kanala¦{#0} canales¦{#0} canaux¦{#0} canali
Spur {#0}¦Track {#0}¦Parça {#0}¦Zapis {#0}¦Zapis {#0}¦Zapis {#0}¦Pista {#0}¦Piste {#0}¦Traccia {#0}
1× (Normal)¦1× (Normal)¦1× (Normal)¦1× (Normalno)¦1× (Normalno)¦1× (Normalno)¦1× (Normal)¦1× (Normal)¦1× (Normale)
Zugang abgelehnt ({#0}). Benutzername, Passwort oder Abo beim Anbieter prüfen.¦Access denied ({#0}). Check username, password or subscription with your provider.¦Erişim reddedildi ({#0}). Kullanıcı adı, parola veya aboneliği sağlayıcınızda kontrol edin.¦Pristup odbijen ({#0}). Provjerite korisničko ime, lozinku ili pretplatu kod provajder.¦Pristup odbijen ({#0}). Provjerite korisničko ime, lozinku ili pretplatu kod pružatelja.¦Pristup odbijen ({#0}). Proverite korisničko ime, lozinku ili pretplatu kod provajdera.¦Acceso denegado ({#0}). Comprueba usuario, contraseña o suscripción con tu proveedor.¦Accès refusé ({#0}). Vérifiez l'identifiant, le mot de passe ou l'abonnement auprès du fournisseur.¦Accesso negato ({#0}). Controlla nome utente, password o abbonamento presso il fornitore.
Dieser Sender ist beim Anbieter nicht mehr vorhanden.¦This channel no longer exists at the provider.¦Bu kanal artık sağlayıcıda yok.¦Ovaj kanal više ne postoji kod provajder.¦Ovaj kanal više ne postoji kod pružatelja.¦Ovaj kanal više ne postoji kod provajdera.¦Este canal ya no existe en el proveedor.¦Cette chaîne n'existe plus chez le fournisseur.¦Questo canale non è più disponibile presso il fornitore.
Dieser Titel ist beim Anbieter nicht mehr vorhanden.¦This title no longer exists at the provider.¦Bu yapım artık sağlayıcıda yok.¦Ovaj naslov više ne postoji kod provajder.¦Ovaj naslov više ne postoji kod pružatelja.¦Ovaj naslov više ne postoji kod provajdera.¦Este título ya no existe en el proveedor.¦Ce titre n'existe plus chez le fournisseur.¦Questo titolo non è più disponibile presso il fornitore.
Maximale Verbindungen des Anbieters erreicht. Anderes Gerät oder Profil beenden und erneut versuchen.¦Maximum connections of your provider reached. Stop another device or profile and try again.¦Sağlayıcınızın azami bağlantı sayısına ulaşıldı. Başka bir cihazı veya profili kapatıp tekrar deneyin.¦Dostignut je maksimalan broj veza vašeg provajdera. Zaustavite drugi uređaj ili profil i pokušajte ponovo.¦Dostignut je maksimalan broj veza vašeg pružatelja. Zaustavite drugi uređaj ili profil i pokušajte ponovo.¦Dostignut je maksimalan broj veza vašeg provajdera. Zaustavite drugi uređaj ili profil i pokušajte ponovo.¦Se alcanzó el máximo de conexiones de tu proveedor. Detén otro dispositivo o perfil e inténtalo de nuevo.¦Nombre maximal de connexions du fournisseur atteint. Arrête un autre appareil ou profil et réessaie.¦Raggiunto il massimo di connessioni del provider. Interrompi un altro dispositivo o profilo e riprova.
Zu viele gleichzeitige Verbindungen. Anderes Gerät beenden und erneut versuchen.¦Too many simultaneous connections. Stop another device and try again.¦Çok fazla eşzamanlı bağlantı. Başka bir cihazı kapatıp tekrar deneyin.¦Previše istovremenih veza. Zaustavite drugi uređaj i pokušajte ponovo.¦Previše istovremenih veza. Zaustavite drugi uređaj i pokušajte ponovo.¦Previše istovremenih veza. Zaustavite drugi uređaj i pokušajte ponovo.¦Demasiadas conexiones simultáneas. Cierra otro dispositivo e inténtalo de nuevo.¦Trop de connexions simultanées. Arrêtez un autre appareil et réessayez.¦Troppe connessioni simultanee. Chiudi un altro dispositivo e riprova.
Der Anbieter hat gerade ein Problem ({#0}). Später erneut versuchen.¦The provider has a problem right now ({#0}). Try again later.¦Sağlayıcıda şu anda bir sorun var ({#0}). Daha sonra tekrar deneyin.¦Provajder trenutno ima problem ({#0}). Pokušajte kasnije.¦Pružatelj trenutno ima problem ({#0}). Pokušajte kasnije.¦Provajder trenutno ima problem ({#0}). Pokušajte kasnije.¦El proveedor tiene un problema ({#0}). Inténtalo más tarde.¦Le fournisseur rencontre un problème ({#0}). Réessayez plus tard.¦Il fornitore ha un problema ({#0}). Riprova più tardi.
Der Anbieter lehnt die Wiedergabe ab ({#0}).¦The provider refuses playback ({#0}).¦Sağlayıcı oynatmayı reddediyor ({#0}).¦Provajder odbija reprodukciju ({#0}).¦Pružatelj odbija reprodukciju ({#0}).¦Provajder odbija reprodukciju ({#0}).¦El proveedor rechaza la reproducción ({#0}).¦Le fournisseur refuse la lecture ({#0}).¦Il fornitore rifiuta la riproduzione ({#0}).
Keine Verbindung zum Anbieter. Internet und Netzwerk prüfen.¦No connection to the provider. Check internet and network.¦Sağlayıcıya bağlantı yok. İnternet ve ağı kontrol edin.¦Nema veze s provajder. Provjerite internet i mrežu.¦Nema veze s pružateljem. Provjerite internet i mrežu.¦Nema veze sa provajderom. Proverite internet i mrežu.¦Sin conexión con el proveedor. Revisa internet y la red.¦Pas de connexion au fournisseur. Vérifiez internet et le réseau.¦Nessuna connessione al fornitore. Controlla internet e la rete.
Dieses Videoformat kann das Gerät nicht abspielen.¦This device cannot play this video format.¦Bu cihaz bu video biçimini oynatamıyor.¦Ovaj uređaj ne može reproducirati ovaj video format.¦Ovaj uređaj ne može reproducirati ovaj video format.¦Ovaj uređaj ne može da reprodukuje ovaj video format.¦Este dispositivo no puede reproducir este formato de vídeo.¦Cet appareil ne peut pas lire ce format vidéo.¦Questo dispositivo non può riprodurre questo formato video.
Der Stream ist fehlerhaft oder wird nicht unterstützt.¦The stream is faulty or not supported.¦Yayın hatalı veya desteklenmiyor.¦Stream je neispravan ili nije podržan.¦Stream je neispravan ili nije podržan.¦Stream je neispravan ili nije podržan.¦La transmisión es defectuosa o no es compatible.¦Le flux est défectueux ou non pris en charge.¦Lo stream è difettoso o non supportato.
Wiedergabe nicht möglich.¦Playback not possible.¦Oynatma mümkün değil.¦Reprodukcija nije moguća.¦Reprodukcija nije moguća.¦Reprodukcija nije moguća.¦No se puede reproducir.¦Lecture impossible.¦Riproduzione non possibile.
Audio & Untertitel¦Audio & subtitles¦Ses ve altyazı¦Zvuk i titlovi¦Zvuk i titlovi¦Zvuk i titlovi¦Audio y subtítulos¦Audio et sous-titres¦Audio e sottotitoli
Links schließt das Menü¦Left closes the menu¦Sol menüyü kapatır¦Lijevo zatvara meni¦Lijevo zatvara izbornik¦Levo zatvara meni¦Izquierda cierra el menú¦Gauche ferme le menu¦Sinistra chiude il menu
Rechts wechselt zu den Untertiteln¦Right switches to subtitles¦Sağ altyazılara geçer¦Desno prebacuje na titlove¦Desno prebacuje na titlove¦Desno prebacuje na titlove¦Derecha cambia a los subtítulos¦Droite passe aux sous-titres¦Destra passa ai sottotitoli
Audio¦Audio¦Ses¦Zvuk¦Zvuk¦Zvuk¦Audio¦Audio¦Audio
Keine Auswahl verfügbar¦No selection available¦Seçenek yok¦Nema dostupnog izbora¦Nema dostupnog izbora¦Nema dostupnog izbora¦Sin opciones disponibles¦Aucun choix disponible¦Nessuna scelta disponibile
Untertitel¦Subtitles¦Altyazı¦Titlovi¦Titlovi¦Titlovi¦Subtítulos¦Sous-titres¦Sottotitoli
Dieser Stream enthält keine Untertitel.¦This stream has no subtitles.¦Bu yayında altyazı yok.¦Ovaj stream nema titlove.¦Ovaj stream nema titlove.¦Ovaj stream nema titlove.¦Esta transmisión no tiene subtítulos.¦Ce flux ne contient pas de sous-titres.¦Questo stream non contiene sottotitoli.
Aussehen der Untertitel¦Subtitle appearance¦Altyazı görünümü¦Izgled titlova¦Izgled titlova¦Izgled titlova¦Aspecto de los subtítulos¦Apparence des sous-titres¦Aspetto dei sottotitoli
Folgen¦Episodes¦Bölümler¦Epizode¦Epizode¦Epizode¦Episodios¦Épisodes¦Episodi
Folge {#0}¦Episode {#0}¦Bölüm {#0}¦Epizoda {#0}¦Epizoda {#0}¦Epizoda {#0}¦Episodio {#0}¦Épisode {#0}¦Episodio {#0}
Einpassen¦Fit¦Sığdır¦Prilagodi¦Prilagodi¦Prilagodi¦Ajustar¦Ajuster¦Adatta
Zoom (Rand abschneiden)¦Zoom (crop edges)¦Yakınlaştır (kenarları kırp)¦Zum (odreži rubove)¦Zum (odreži rubove)¦Zum (odseci ivice)¦Zoom (recortar bordes)¦Zoom (rogner les bords)¦Zoom (ritaglia i bordi)
Strecken¦Stretch¦Uzat¦Razvuci¦Razvuci¦Razvuci¦Estirar¦Étirer¦Allunga
Verbindung unterbrochen – neuer Versuch ({#0}/3)¦Connection lost – retrying ({#0}/3)¦Bağlantı kesildi – yeniden deneniyor ({#0}/3)¦Veza prekinuta – ponovni pokušaj ({#0}/3)¦Veza prekinuta – ponovni pokušaj ({#0}/3)¦Veza prekinuta – ponovni pokušaj ({#0}/3)¦Conexión perdida – reintentando ({#0}/3)¦Connexion perdue – nouvelle tentative ({#0}/3)¦Connessione persa – nuovo tentativo ({#0}/3)
Intro¦Intro¦Giriş¦Uvod¦Uvod¦Uvod¦Intro¦Intro¦Intro
So sehen deine Untertitel aus¦This is how your subtitles look¦Altyazılarınız böyle görünür¦Ovako izgledaju tvoji titlovi¦Ovako izgledaju tvoji titlovi¦Ovako izgledaju tvoji titlovi¦Así se ven tus subtítulos¦Voici l'aspect de tes sous-titres¦Così appaiono i tuoi sottotitoli
Senderliste¦Channel list¦Kanal listesi¦Popis kanala¦Popis kanala¦Spisak kanala¦Lista de canales¦Liste des chaînes¦Elenco canali
Aus Favoriten entfernen¦Remove from favorites¦Favorilerden kaldır¦Ukloni iz favorita¦Ukloni iz favorita¦Ukloni iz favorita¦Quitar de favoritos¦Retirer des favoris¦Rimuovi dai preferiti
Zu Favoriten hinzufügen¦Add to favorites¦Favorilere ekle¦Dodaj u favorite¦Dodaj u favorite¦Dodaj u favorite¦Añadir a favoritos¦Ajouter aux favoris¦Aggiungi ai preferiti
Bildformat¦Aspect ratio¦Görüntü oranı¦Format slike¦Format slike¦Format slike¦Formato de imagen¦Format d'image¦Formato immagine
Extern öffnen¦Open externally¦Harici aç¦Otvori vanjski¦Otvori vanjski¦Otvori spoljni¦Abrir externamente¦Ouvrir en externe¦Apri esternamente
Hoch und Runter wechseln den Sender¦Up and Down change the channel¦Yukarı ve Aşağı kanalı değiştirir¦Gore i Dolje mijenjaju kanal¦Gore i Dolje mijenjaju kanal¦Gore i Dole menjaju kanal¦Arriba y Abajo cambian de canal¦Haut et Bas changent de chaîne¦Su e Giù cambiano canale
Zeitleiste¦Timeline¦Zaman çizelgesi¦Vremenska traka¦Vremenska traka¦Vremenska traka¦Línea de tiempo¦Chronologie¦Timeline
= {#0} s springen¦= skip {#0} s¦= {#0} sn atla¦= preskoči {#0} s¦= preskoči {#0} s¦= preskoči {#0} s¦= saltar {#0} s¦= sauter {#0} s¦= salta {#0} s
Halten = weiter springen¦Hold = keep skipping¦Basılı tut = atlamaya devam et¦Drži = nastavi preskakati¦Drži = nastavi preskakati¦Drži = nastavi preskakati¦Mantener = seguir saltando¦Maintenir = continuer à sauter¦Tieni premuto = continua a saltare
Vorherige Folge: Staffel {#0}, Folge {#1}¦Previous episode: season {#0}, episode {#1}¦Önceki bölüm: sezon {#0}, bölüm {#1}¦Prethodna epizoda: sezona {#0}, epizoda {#1}¦Prethodna epizoda: sezona {#0}, epizoda {#1}¦Prethodna epizoda: sezona {#0}, epizoda {#1}¦Episodio anterior: temporada {#0}, episodio {#1}¦Épisode précédent : saison {#0}, épisode {#1}¦Episodio precedente: stagione {#0}, episodio {#1}
Vorherige Folge¦Previous episode¦Önceki bölüm¦Prethodna epizoda¦Prethodna epizoda¦Prethodna epizoda¦Episodio anterior¦Épisode précédent¦Episodio precedente
Nächste Folge: Staffel {#0}, Folge {#1}¦Next episode: season {#0}, episode {#1}¦Sonraki bölüm: sezon {#0}, bölüm {#1}¦Sljedeća epizoda: sezona {#0}, epizoda {#1}¦Sljedeća epizoda: sezona {#0}, epizoda {#1}¦Sledeća epizoda: sezona {#0}, epizoda {#1}¦Siguiente episodio: temporada {#0}, episodio {#1}¦Épisode suivant : saison {#0}, épisode {#1}¦Episodio successivo: stagione {#0}, episodio {#1}
Nächste Folge¦Next episode¦Sonraki bölüm¦Sljedeća epizoda¦Sljedeća epizoda¦Sledeća epizoda¦Siguiente episodio¦Épisode suivant¦Episodio successivo
{#0} Sekunden zurück¦{#0} seconds back¦{#0} saniye geri¦{#0} sekundi unazad¦{#0} sekundi unazad¦{#0} sekundi unazad¦{#0} segundos atrás¦{#0} secondes en arrière¦{#0} secondi indietro
Pause¦Pause¦Duraklat¦Pauza¦Pauza¦Pauza¦Pausa¦Pause¦Pausa
{#0} Sekunden vor¦{#0} seconds forward¦{#0} saniye ileri¦{#0} sekundi unaprijed¦{#0} sekundi unaprijed¦{#0} sekundi unapred¦{#0} segundos adelante¦{#0} secondes en avant¦{#0} secondi avanti
Einstellungen¦Settings¦Ayarlar¦Postavke¦Postavke¦Podešavanja¦Ajustes¦Réglages¦Impostazioni
Links = zurück¦Left = back¦Sol = geri¦Lijevo = nazad¦Lijevo = nazad¦Levo = nazad¦Izquierda = atrás¦Gauche = retour¦Sinistra = indietro
Größe¦Size¦Boyut¦Veličina¦Veličina¦Veličina¦Tamaño¦Taille¦Dimensione
Farbe¦Color¦Renk¦Boja¦Boja¦Boja¦Color¦Couleur¦Colore
Hintergrund¦Background¦Arka plan¦Pozadina¦Pozadina¦Pozadina¦Fondo¦Arrière-plan¦Sfondo
Rand¦Edge¦Kenar¦Rub¦Rub¦Ivica¦Borde¦Contour¦Bordo
OK = nächster Wert. Die Vorschau zeigt das Ergebnis.¦OK = next value. The preview shows the result.¦OK = sonraki değer. Önizleme sonucu gösterir.¦OK = sljedeća vrijednost. Pregled prikazuje rezultat.¦OK = sljedeća vrijednost. Pregled prikazuje rezultat.¦OK = sledeća vrednost. Pregled prikazuje rezultat.¦OK = siguiente valor. La vista previa muestra el resultado.¦OK = valeur suivante. L'aperçu montre le résultat.¦OK = valore successivo. L'anteprima mostra il risultato.
Videoqualität¦Video quality¦Video kalitesi¦Kvalitet videa¦Kvaliteta videa¦Kvalitet videa¦Calidad de vídeo¦Qualité vidéo¦Qualità video
Keine Auswahl verfügbar (feste Qualität).¦No selection available (fixed quality).¦Seçenek yok (sabit kalite).¦Nema izbora (fiksni kvalitet).¦Nema izbora (fiksni kvaliteta).¦Nema izbora (fiksni kvalitet).¦Sin opciones (calidad fija).¦Aucun choix (qualité fixe).¦Nessuna scelta (qualità fissa).
Sprungweite¦Skip length¦Atlama süresi¦Dužina skoka¦Duljina skoka¦Dužina skoka¦Salto¦Durée du saut¦Durata del salto
Gilt für Links/Rechts, Halten und die Zeitleiste.¦Applies to Left/Right, holding and the timeline.¦Sol/Sağ, basılı tutma ve zaman çizelgesi için geçerlidir.¦Vrijedi za Lijevo/Desno, držanje i vremensku traku.¦Vrijedi za Lijevo/Desno, držanje i vremensku traku.¦Vrijedi za Levo/Desno, držanje i vremensku traku.¦Se aplica a Izquierda/Derecha, mantener y la línea de tiempo.¦S'applique à Gauche/Droite, au maintien et à la chronologie.¦Vale per Sinistra/Destra, tenuta e timeline.
Nächste Folge automatisch¦Next episode automatically¦Sonraki bölüm otomatik¦Sljedeća epizoda automatski¦Sljedeća epizoda automatski¦Sledeća epizoda automatski¦Siguiente episodio automático¦Épisode suivant automatique¦Episodio successivo automatico
Endzeit anzeigen¦Show end time¦Bitiş saatini göster¦Prikaži vrijeme završetka¦Prikaži vrijeme završetka¦Prikaži vreme završetka¦Mostrar hora de fin¦Afficher l'heure de fin¦Mostra ora di fine
Startet in {0}¦Starts in {0}¦{0} içinde başlıyor¦Počinje za {0}¦Počinje za {0}¦Počinje za {0}¦Empieza en {0}¦Démarre dans {0}¦Inizia tra {0}
Server antwortet mit Fehler {#0}¦Server returned error {#0}¦Sunucu {#0} hatası döndürdü¦Server je vratio grešku {#0}¦Server je vratio grešku {#0}¦Server je vratio grešku {#0}¦El servidor respondió con error {#0}¦Le serveur a répondu avec l'erreur {#0}¦Il server ha risposto con errore {#0}
Der Server hat keine Daten geliefert¦The server returned no data¦Sunucu veri döndürmedi¦Server nije vratio podatke¦Server nije vratio podatke¦Server nije vratio podatke¦El servidor no devolvió datos¦Le serveur n'a renvoyé aucune donnée¦Il server non ha restituito dati
Keine Sender in der Playlist gefunden¦No channels found in the playlist¦Playlistte kanal bulunamadı¦Nema kanala u playlisti¦Nema kanala u playlisti¦Nema kanala u plejlisti¦No se encontraron canales en la lista¦Aucune chaîne trouvée dans la playlist¦Nessun canale trovato nella playlist
Unbekannter Fehler¦Unknown error¦Bilinmeyen hata¦Nepoznata greška¦Nepoznata greška¦Nepoznata greška¦Error desconocido¦Erreur inconnue¦Errore sconosciuto
"""
