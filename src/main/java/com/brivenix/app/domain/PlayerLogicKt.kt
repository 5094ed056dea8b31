/*
 * Pure helpers for the player UI: time formatting, turbo seeking, media labels, XMLTV time
 * parsing, EPG cleanup and error texts. turboLevel turns a key-hold duration into a level, and
 * turboStepMs turns that level into a seek step. xmltvTime yields UTC epoch seconds, the unit that
 * cleanEpg and epgSane compare with each other and with the system clock. langLabel reads the
 * shared PlayerLocale.locale on every call.
 */
@file:JvmName("PlayerLogicKt")

package com.brivenix.app.domain

import java.util.Locale

/** Zeit als H:MM:SS bzw. MM:SS. */
fun fmtTime(ms: Long): String {
    // Truncation makes sub-second values 0, and negatives clamp to 0, so -5000 ms shows 00:00.
    val total = (ms / 1000L).coerceAtLeast(0L)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    // Example: 3725000 ms → 3725 s → h 1, m 2, s 5 → "1:02:05"; 65000 ms → "01:05".
    return if (h > 0) "%d:%02d:%02d".format(Locale.US, h, m, s) else "%02d:%02d".format(Locale.US, m, s)
}

/** Kompakte Zeit (H:MM:SS bzw. M:SS). */
fun fmtShort(ms: Long): String {
    val t = (ms / 1000L).coerceAtLeast(0L)
    val h = t / 3600; val m = (t % 3600) / 60; val s = t % 60
    return if (h > 0) "%d:%02d:%02d".format(Locale.US, h, m, s) else "%d:%02d".format(Locale.US, m, s)
}

/** Zeitdifferenz mit Vorzeichen, z. B. "−12:40". */
fun fmtDelta(ms: Long): String = (if (ms >= 0) "+" else "−") + fmtShort(kotlin.math.abs(ms))

/** Stufen-Turbo: Stufe → Schritt in ms (Stufe ≤ 0 = Einmal-Schritt). Mindestens
 *  (Stufe + 1) Einmal-Schritte, sonst ein Bruchteil der Dauer (ohne Dauer: 1 h). */
fun turboStepMs(level: Int, stepMs: Long, durMs: Long): Long {
    if (level <= 0) return stepMs
    // Example: level 2, stepMs 10000, durMs 5400000 → max(30000, 180000) = 180000 ms; with durMs 0
    // the one-hour fallback gives max(30000, 120000) = 120000.
    return maxOf(stepMs * (level + 1), (if (durMs > 0) durMs else 3_600_000L) / when (level) {
        1 -> 60   // ~1/60 der Dauer
        2 -> 30   // ~1/30 der Dauer
        3 -> 15   // ~1/15 der Dauer
        else -> 8 // ~1/8 der Dauer
    })
}

/** End-Uhrzeit in Epoch-Sekunden: verbleibende Medienzeit ÷ Tempo = Wand-Uhr-Zeit
 *  bis zum Ende, ab jetzt gerechnet. */
fun endClockSec(nowMs: Long, remainMs: Long, speed: Float): Long {
    val s = if (speed > 0f) speed else 1f
    // Example: nowMs 1000000, remainMs 60000, speed 2 → 1030000 ms → 1030 s; a zero or negative
    // speed counts as 1.
    return (nowMs + (remainMs.coerceAtLeast(0L) / s).toLong()) / 1000L
}

fun qualityName(h: Int): String = when {
    h >= 2160 -> "4K"
    h >= 1440 -> "2K"
    h >= 1080 -> "FHD"
    h >= 720 -> "HD"
    else -> "SD"
}

fun rankQ(q: String): Int = when (q) {
    "4K" -> 4; "2K" -> 3; "FHD" -> 2; "HD" -> 1; else -> 0
}

/** Lesbarer Codec-Name. */
fun codecName(mime: String?): String = when {
    // The first match wins; unknown types fall back to the part after '/', or to the whole string
    // if it has none.
    mime == null -> ""
    "avc" in mime -> "H.264"; "hevc" in mime -> "HEVC"
    "av01" in mime -> "AV1"; "vp9" in mime -> "VP9"; "mpeg2" in mime -> "MPEG-2"
    "mp4a" in mime -> "AAC"; "eac3" in mime -> "E-AC-3"; "ac-3" in mime -> "AC-3"
    else -> mime.substringAfter('/')
}

/** Kanal-Anzahl → Anzeige ("Stereo", "5.1"). */
fun channelLabel(n: Int): String = when (n) {
    1 -> "Mono"; 2 -> "Stereo"; 6 -> "5.1"; 8 -> "7.1"
    else -> if (n > 0) "$n Kanäle" else ""
}

/** Sprachcode → Anzeigename in der Player-Sprache; "und" oder leer → null. */
fun langLabel(code: String?): String? {
    val c = code?.takeIf { it != "und" && it.isNotBlank() } ?: return null
    // Anzeigesprache folgt PlayerLocale.locale.
    val loc = PlayerLocale.locale
    // The name is capitalised because some locales give lower-case names, e.g. "en" shown in
    // French gives "Anglais".
    return Locale.forLanguageTag(c).getDisplayLanguage(loc).replaceFirstChar { it.uppercase() }
}

/** XMLTV-Zeit ("20260627173000 +0200" bzw. "…Z") → UTC-Epoch-Sekunden. Offsetlos =
 *  als UTC gelesen. */
fun xmltvTime(s: String?): Long? {
    if (s == null) return null
    val t = s.trim()
    // Needs at least 14 leading digits (YYYYMMDDhhmmss); anything shorter or non-numeric yields
    // null.
    if (t.length < 14 || !t.substring(0, 14).all { it in '0'..'9' }) return null
    val y = t.substring(0, 4).toInt(); val mo = t.substring(4, 6).toInt(); val d = t.substring(6, 8).toInt()
    val h = t.substring(8, 10).toInt(); val mi = t.substring(10, 12).toInt(); val se = t.substring(12, 14).toInt()
    // Only ranges are checked, so day 31 in February passes and rolls forward in the day count;
    // seconds up to 60 allow a leap second.
    if (mo !in 1..12 || d !in 1..31 || h > 23 || mi > 59 || se > 60) return null
    var offMin = 0
    val rest = t.substring(14).trim()
    // Any other suffix, such as "Z" or none at all, leaves the offset at 0 (UTC).
    if (rest.length >= 5 && (rest[0] == '+' || rest[0] == '-')) { // ±HHMM
        val oh = rest.substring(1, 3).toIntOrNull() ?: return null
        val om = rest.substring(3, 5).toIntOrNull() ?: return null
        offMin = (if (rest[0] == '-') -1 else 1) * (oh * 60 + om)
    }
    // Tage seit 1970 (Howard-Hinnant-Formel), exakt für den gregorianischen Kalender.
    val yy = y - (if (mo <= 2) 1 else 0)
    // Years are shifted to start in March so the leap day ends the year; era floors for negative
    // years.
    val era = (if (yy >= 0) yy else yy - 399) / 400
    val yoe = yy - era * 400
    val doy = (153 * (mo + (if (mo > 2) -3 else 9)) + 2) / 5 + d - 1
    val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
    // Trace for 1970-01-01: yy 1969, era 4, yoe 369, doy 306, doe 135080; 4·146097 + 135080 =
    // 719468, minus 719468 gives day 0.
    val days = era * 146097L + doe - 719468L
    // Subtracting the offset gives UTC: a +0200 suffix removes 7200 s, so 17:30 local becomes
    // 15:30 UTC.
    return days * 86400L + h * 3600L + mi * 60L + se - offMin * 60L
}

/** Ganze EPG-Antwort bereinigen, bevor sie angezeigt wird:
 *  1) unplausible Einträge verwerfen,
 *  2) nach Start sortieren,
 *  3) Überlappungen auflösen: ganz enthaltene Einträge fallen weg, bei fast
 *     gleichem Start (< 60 s) ersetzt der spätere den vorigen, sonst wird der
 *     vorige am Start des neuen gekürzt. */
fun cleanEpg(src: List<EpgEntry>): List<EpgEntry> {
    // sortedBy is stable, so entries with equal starts keep their input order.
    val sane = src.filter { it.end > it.start && epgSane(it.start, it.end) }.sortedBy { it.start }
    val out = ArrayList<EpgEntry>()
    for (e in sane) {
        val p = out.lastOrNull()
        // Comparing only with the last kept entry is enough, because the output stays sorted and
        // non-overlapping.
        if (p != null && e.start < p.end) {
            when {
                e.end <= p.end -> continue // liegt ganz im vorigen → fällt weg
                // Example: previous 1000–2000, new 1030–2500: the start gap of 30 s is under 60,
                // so the new entry replaces the previous one; with a new start of 1100 the
                // previous entry is cut to 1000–1100 instead.
                e.start - p.start < 60 -> {
                    // fast gleicher Start: der spätere ersetzt den vorigen
                    out[out.lastIndex] = e
                    continue
                }
                else -> out[out.lastIndex] = p.copy(end = e.start)
            }
        }
        out.add(e)
    }
    return out
}

/** Höchstdauer eines Eintrags: 12 h. */
private const val EPG_MAX_DURATION_SEC = 12 * 3600L
/** Spätester erlaubter Start: 7 Tage ab jetzt. */
private const val EPG_MAX_FUTURE_START_SEC = 7 * 24 * 3600L
/** Spätestes erlaubtes Ende: 8 Tage ab jetzt. */
private const val EPG_MAX_PAST_SPAN_SEC = 8 * 24 * 3600L

/** Plausibilität eines Eintrags: positive Dauer bis 12 h, Start höchstens 7 Tage
 *  und Ende höchstens 8 Tage in der Zukunft. */
fun epgSane(start: Long, end: Long): Boolean {
    if (end <= start || end - start > EPG_MAX_DURATION_SEC) return false
    // Uses the device clock in epoch seconds, so the result depends on when it is called and on a
    // correct system time.
    val now = System.currentTimeMillis() / 1000L
    return start <= now + EPG_MAX_FUTURE_START_SEC && end <= now + EPG_MAX_PAST_SPAN_SEC
}

/** Anzeige-Label für die Wiedergabegeschwindigkeit ("0,5× … 1× (Normal) … 2×"). */
fun speedLabel(s: Float) = when (s) {
    // Only exact float values match; any other speed, such as 1.75 or 0.25, is labelled 2×.
    0.5f -> "0,5×"; 0.75f -> "0,75×"; 1f -> "1× (Normal)"; 1.25f -> "1,25×"; 1.5f -> "1,5×"; else -> "2×"
}

/** Klartext für Fehlercodes/HTTP-Status (ExoPlayer: 2xxx Verbindung,
 *  3xxx Stream, 4xxx Format; HTTP 4xx/5xx vom Server). */
fun playbackErrorText(code: Int, status: Int, live: Boolean, tls: Boolean = false): String = when {
    // TLS-Fehler hat Vorrang vor dem HTTP-Status.
    tls -> "Das Zertifikat des Anbieters passt nicht zur Server-Adresse. Beim Anbieter nach einer aktuellen Adresse fragen."
    // Status checks come before the ExoPlayer codes, so any HTTP status of 400 or more decides the
    // text; 512 must come before the 500..599 range to get its own message.
    status == 401 || status == 403 ->
        "Zugang abgelehnt ($status). Benutzername, Passwort oder Abo beim Anbieter prüfen."
    status == 429 || status == 458 || status == 509 ->
        "Maximale Verbindungen des Anbieters erreicht. Anderes Gerät oder Profil beenden und erneut versuchen."
    status == 404 || status == 410 ->
        if (live) "Dieser Sender ist beim Anbieter nicht mehr vorhanden."
        else "Dieser Titel ist beim Anbieter nicht mehr vorhanden."
    status == 512 ->
        "Der Server des Anbieters lehnt die Verbindung ab (512). Meist ist die Server-Adresse nicht mehr aktuell oder gesperrt."
    status in 500..599 ->
        "Der Anbieter hat gerade ein Problem ($status). Später erneut versuchen."
    status >= 400 ->
        "Der Anbieter lehnt die Wiedergabe ab ($status)."
    code == 2001 || code == 2002 ->
        "Keine Verbindung zum Anbieter. Internet und Netzwerk prüfen."
    code == 4001 || code == 4003 || code == 4005 ->
        "Dieses Videoformat kann das Gerät nicht abspielen."
    code == 3001 || code == 3002 || code == 3003 ->
        "Der Stream ist fehlerhaft oder wird nicht unterstützt."
    else -> "Wiedergabe nicht möglich."
}

/** HTTP-Status, bei dem ein erneuter Versuch nicht hilft. */
fun isPermanentHttp(status: Int) =
    status == 401 || status == 403 || status == 404 || status == 410 || status == 451

/** Haltedauer → Turbo-Stufe 0–4 (Grenzen 500/1200/2200/3500 ms). */
fun turboLevel(holdMs: Long): Int {
    // Example: 1500 ms → 2; 500 ms is already level 1, and 3500 ms or more is level 4.
    if (holdMs < 500) return 0
    if (holdMs < 1200) return 1
    if (holdMs < 2200) return 2
    if (holdMs < 3500) return 3
    return 4
}
