package com.brivenix.app.i18n

// German/English UI texts, translated into the other UI languages.
// Each row: German\u00a6English\u00a6Turkish\u00a6Bosnian\u00a6Croatian\u00a6Serbian\u00a6Spanish\u00a6French\u00a6Italian\u00a6Dutch
val DictM = """
Diese Seite zurücksetzen¦Reset this page¦Bu sayfayı sıfırla¦Vrati ovu stranicu na početno¦¦¦Restablecer esta página¦Réinitialiser cette page¦Ripristina questa pagina¦Deze pagina resetten
Diese Seite wurde zurückgesetzt.¦This page was reset.¦Bu sayfa sıfırlandı.¦Ova stranica je vraćena na početno.¦¦¦Esta página se ha restablecido.¦Cette page a été réinitialisée.¦Questa pagina è stata ripristinata.¦Deze pagina is gereset.
Version, Quellen, Updates¦Version, sources, updates¦Sürüm, kaynaklar, güncellemeler¦Verzija, izvori, ažuriranja¦¦¦Versión, fuentes, actualizaciones¦Version, sources, mises à jour¦Versione, fonti, aggiornamenti¦Versie, bronnen, updates
Alles zurücksetzen¦Reset all¦Hepsini sıfırla¦Vrati sve na početno¦¦¦Restablecer todo¦Tout réinitialiser¦Ripristina tutto¦Alles resetten
Alle Einstellungen auf Standard¦All settings back to default¦Tüm ayarlar varsayılana¦Sve postavke na zadano¦¦¦Todos los ajustes a su valor predeterminado¦Tous les réglages par défaut¦Tutte le impostazioni al valore predefinito¦Alle instellingen naar standaard
Alle Einstellungen zurücksetzen?¦Reset all settings?¦Tüm ayarlar sıfırlansın mı?¦Vratiti sve postavke na zadano?¦¦¦¿Restablecer todos los ajustes?¦Réinitialiser tous les réglages ?¦Ripristinare tutte le impostazioni?¦Alle instellingen resetten?
Alle Einstellungen gehen auf die Standardwerte zurück. Playlists, Favoriten, Verlauf und Fortsetzen-Positionen bleiben erhalten. Das lässt sich nicht rückgängig machen.¦All settings go back to their defaults. Playlists, favorites, history and resume positions are kept. This cannot be undone.¦Tüm ayarlar varsayılan değerlerine döner. Oynatma listeleri, favoriler, geçmiş ve devam konumları korunur. Bu işlem geri alınamaz.¦Sve postavke vraćaju se na zadane vrijednosti. Playliste, favoriti, historija i pozicije nastavka ostaju sačuvani. Ovo se ne može poništiti.¦¦¦Todos los ajustes vuelven a sus valores predeterminados. Se conservan las listas, favoritos, historial y posiciones para continuar. Esta acción no se puede deshacer.¦Tous les réglages reviennent à leurs valeurs par défaut. Les playlists, favoris, historique et positions de reprise sont conservés. Cette action est irréversible.¦Tutte le impostazioni tornano ai valori predefiniti. Playlist, preferiti, cronologia e posizioni di ripresa vengono conservati. L'operazione non può essere annullata.¦Alle instellingen gaan terug naar de standaardwaarden. Playlists, favorieten, geschiedenis en hervatposities blijven behouden. Dit kan niet ongedaan worden gemaakt.
Alle Einstellungen wurden zurückgesetzt.¦All settings were reset.¦Tüm ayarlar sıfırlandı.¦Sve postavke su vraćene na zadano.¦¦¦Todos los ajustes se han restablecido.¦Tous les réglages ont été réinitialisés.¦Tutte le impostazioni sono state ripristinate.¦Alle instellingen zijn gereset.
Benachrichtigungen¦Notifications¦Bildirimler¦Obavještenja¦Obavijesti¦Obaveštenja¦Notificaciones¦Notifications¦Notifiche¦Meldingen
Vorheriger Tag¦Previous day¦Önceki gün¦Prethodni dan¦Prethodni dan¦Prethodni dan¦Día anterior¦Jour précédent¦Giorno precedente¦Vorige dag
Nächster Tag¦Next day¦Sonraki gün¦Sljedeći dan¦Sljedeći dan¦Sledeći dan¦Día siguiente¦Jour suivant¦Giorno successivo¦Volgende dag
Mikro¦Mic¦Mikrofon¦Mikrofon¦Mikrofon¦Mikrofon¦Micro¦Micro¦Microfono¦Microfoon
"""
