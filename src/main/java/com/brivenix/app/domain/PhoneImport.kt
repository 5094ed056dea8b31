/*
 * The TV's small web server for a phone in the same network. It listens on all addresses of the
 * device on a free port (the same one again after a restart while it is free) and serves the
 * phone's browser one plain HTML page. Every request but the page itself must carry the code the
 * TV shows (query parameter `code`); a wrong one is refused with 403, and after 10 wrong codes
 * every request is refused until the server is started again.
 *
 * Paths (all answers close the connection):
 *   GET  /  and  /transfer   the page: a code form, with the right code the forms below
 *                            (/transfer shows only backup, restore and crash text)
 *   POST /send      form fields url, or host + user + pass  -> the constructor's callback
 *   POST /upload    a playlist file (multipart field "file", or the raw body), streamed into
 *                   uploadDir, handed to saveUpload; its address goes to the callback
 *   POST /epg       form field url (blank clears)            -> onEpg
 *   POST /list      a title list file (multipart or raw)     -> onList(name, bytes)
 *   GET  /backup    the backup text (full=1: with playlists) -> setBackup's function
 *   POST /restore   a backup file (multipart or raw)         -> restore
 *   GET  /crash     the last crash text, plain text          -> crash
 *   POST /play      form fields q (an id or a title), season, ep -> onPlay (remote); false: 404
 *   POST /close     closes the TV's player                   -> onClose (remote)
 * Bodies need a Content-Length. Bodies read into memory (forms, title lists, backups) may hold
 * 4 MiB at most, playlist files 256 MiB on disk; larger ones get 413. Callbacks run on the
 * connection's thread; a section whose callback is unset is neither shown nor served.
 */
package com.brivenix.app.domain

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicInteger

class PhoneImport(private val onInput: (PhoneInput) -> Unit) {

    /** Folder for playlist files while they arrive; without it the upload is not offered. */
    @Volatile var uploadDir: File? = null

    /** Takes an arrived playlist file (sent name, file) and gives its playlist address, or null. */
    @Volatile var saveUpload: ((String, File) -> String?)? = null

    /** The last crash as text. */
    @Volatile var crash: (() -> String)? = null

    /** Restores a backup text; true when it was taken. */
    @Volatile var restore: ((String) -> Boolean)? = null

    /** Gets the custom EPG address the phone sent (blank: remove it). */
    @Volatile var onEpg: ((String) -> Unit)? = null

    /** Gets an imported title list: file name and content. */
    @Volatile var onList: ((String, ByteArray) -> Unit)? = null

    /** Phone as remote: plays what q names (id or title; season and episode for a series); false if nothing matches. */
    @Volatile var onPlay: ((String, Int, Int) -> Boolean)? = null

    /** Phone as remote: closes the open player. */
    @Volatile var onClose: (() -> Unit)? = null

    /** Makes the backup text; the flag asks for the playlists with their logins too. */
    @Volatile private var backup: ((Boolean) -> String?)? = null

    fun setBackup(f: (Boolean) -> String?) { backup = f }

    @JvmName("useRestore")
    fun setRestore(f: (String) -> Boolean) { restore = f }

    @JvmName("useCrash")
    fun setCrash(f: () -> String) { crash = f }

    /** The four digits the phone must send; fixed for the life of this object. */
    val code: String = "%04d".format(SecureRandom().nextInt(10_000))

    /** The port listened on; 0 before the first start. */
    @Volatile var port: Int = 0
        private set

    @Volatile private var server: ServerSocket? = null
    @Volatile private var pool: ExecutorService? = null
    @Volatile private var disposed = false
    private val wrong = AtomicInteger()

    /** Starts listening (again); true when the server runs. */
    @Synchronized
    fun start(): Boolean {
        if (disposed) return false
        if (server != null) return true
        val s = bind(port) ?: (if (port != 0) bind(0) else null) ?: return false
        port = s.localPort
        wrong.set(0)
        val workers = Executors.newFixedThreadPool(WORKERS) { r -> Thread(r, "phone-import").apply { isDaemon = true } }
        server = s
        pool = workers
        Thread({ accept(s, workers) }, "phone-import-accept").apply { isDaemon = true }.start()
        return true
    }

    /** Stops listening; [start] may run it again on the same port and code. */
    @Synchronized
    fun stop() {
        server?.let { runCatching { it.close() } }
        server = null
        pool?.shutdownNow()
        pool = null
    }

    /** Stops for good and drops the callbacks. */
    fun dispose() {
        disposed = true
        stop()
        uploadDir = null
        saveUpload = null
        crash = null
        restore = null
        onEpg = null
        onList = null
        backup = null
    }

    private fun bind(p: Int): ServerSocket? = try {
        ServerSocket().apply {
            reuseAddress = true
            bind(InetSocketAddress(p), 16)
        }
    } catch (_: IOException) {
        null
    }

    private fun accept(s: ServerSocket, workers: ExecutorService) {
        while (!s.isClosed) {
            val c = try { s.accept() } catch (_: IOException) { break }
            try {
                workers.execute { serve(c) }
            } catch (_: RejectedExecutionException) {
                runCatching { c.close() }
            }
        }
    }

    // ---- HTTP ----

    private class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: InputStream,
    ) {
        val length: Long = headers["content-length"]?.trim()?.toLongOrNull() ?: -1
    }

    private class Reply(val status: Int, val type: String, val body: ByteArray, val extra: Map<String, String> = emptyMap())

    private fun serve(c: Socket) {
        c.use { sock ->
            try {
                sock.soTimeout = 30_000
                val inp = BufferedInputStream(sock.getInputStream(), 16_384)
                val out = sock.getOutputStream()
                val req = readRequest(inp)
                val reply = if (req == null) html(400, "Ungültige Anfrage.")
                else try {
                    route(req, out)
                } catch (_: TooLarge) {
                    html(413, "Die Datei ist zu groß.")
                } catch (e: IOException) {
                    throw e
                } catch (e: Exception) {
                    html(500, "Fehler: ${e.javaClass.simpleName}")
                }
                write(out, reply, req?.method == "HEAD")
                // Reads what the phone still sends (a refused body) so the answer is not lost in
                // a connection reset.
                runCatching {
                    sock.shutdownOutput()
                    sock.soTimeout = 2_000
                    val buf = ByteArray(16_384)
                    var left = 2L * MAX_BODY
                    while (left > 0) { val n = inp.read(buf); if (n < 0) break; left -= n }
                }
            } catch (_: IOException) {
            }
        }
    }

    private class TooLarge : Exception()

    /** Request line and headers; null when they are malformed. */
    private fun readRequest(inp: InputStream): Request? {
        val line = readLine(inp) ?: return null
        val parts = line.split(' ')
        if (parts.size != 3 || !parts[2].startsWith("HTTP/1.")) return null
        val headers = HashMap<String, String>()
        while (true) {
            val h = readLine(inp) ?: return null
            if (h.isEmpty()) break
            val i = h.indexOf(':')
            if (i <= 0 || headers.size >= 64) return null
            headers[h.substring(0, i).trim().lowercase()] = h.substring(i + 1).trim()
        }
        val target = parts[1]
        val path = target.substringBefore('?').substringBefore('#')
        val query = if ('?' in target) form(target.substringAfter('?').substringBefore('#')) else emptyMap()
        return Request(parts[0].uppercase(), path, query, headers, inp)
    }

    /** One CRLF (or LF) ended line of at most 8 KiB, as ISO-8859-1; null at the end or when too long. */
    private fun readLine(inp: InputStream): String? {
        val b = ByteArrayOutputStream()
        while (true) {
            val c = inp.read()
            if (c < 0) return null
            if (c == '\n'.code) break
            if (b.size() >= 8192) return null
            b.write(c)
        }
        val s = b.toString("ISO-8859-1")
        return s.removeSuffix("\r")
    }

    private fun write(out: OutputStream, r: Reply, head: Boolean) {
        val sb = StringBuilder()
        sb.append("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n")
        sb.append("Content-Type: ").append(r.type).append("\r\n")
        sb.append("Content-Length: ").append(r.body.size).append("\r\n")
        sb.append("Cache-Control: no-store\r\n")
        sb.append("Connection: close\r\n")
        for ((k, v) in r.extra) sb.append(k).append(": ").append(v).append("\r\n")
        sb.append("\r\n")
        out.write(sb.toString().toByteArray(Charsets.ISO_8859_1))
        if (!head) out.write(r.body)
        out.flush()
    }

    private fun reason(s: Int) = when (s) {
        200 -> "OK"; 400 -> "Bad Request"; 403 -> "Forbidden"; 404 -> "Not Found"
        405 -> "Method Not Allowed"; 411 -> "Length Required"; 413 -> "Payload Too Large"
        else -> "Internal Server Error"
    }

    private fun codeOk(given: String?): Boolean {
        if (wrong.get() >= MAX_WRONG) return false
        val ok = given != null && MessageDigest.isEqual(given.trim().toByteArray(), code.toByteArray())
        if (!ok) wrong.incrementAndGet()
        return ok
    }

    private fun route(req: Request, out: OutputStream): Reply {
        val get = req.method == "GET" || req.method == "HEAD"
        val post = req.method == "POST"
        if (req.path == "/" || req.path == "/transfer") {
            if (!get) return html(405, "Nur GET.")
            val given = req.query["code"] ?: return page(null, req.path, false)
            return if (codeOk(given)) page(given.trim(), req.path, false) else page(null, req.path, true, 403)
        }
        val known = setOf("/send", "/upload", "/epg", "/list", "/backup", "/restore", "/crash", "/play", "/close")
        if (req.path !in known) return html(404, "Nicht gefunden.")
        if (!codeOk(req.query["code"])) return page(null, "/", true, 403)
        val back = req.query["code"]!!.trim()
        when (req.path) {
            "/backup" -> {
                if (!get) return html(405, "Nur GET.")
                val f = backup ?: return html(404, "Nicht verfügbar.")
                val text = f(req.query["full"] == "1") ?: return html(500, "Sicherung fehlgeschlagen.", back)
                return Reply(200, "application/json; charset=utf-8", text.toByteArray(Charsets.UTF_8),
                    mapOf("Content-Disposition" to "attachment; filename=\"sicherung.json\""))
            }
            "/crash" -> {
                if (!get) return html(405, "Nur GET.")
                val f = crash ?: return html(404, "Nicht verfügbar.")
                return Reply(200, "text/plain; charset=utf-8", f().toByteArray(Charsets.UTF_8))
            }
        }
        if (!post) return html(405, "Nur POST.")
        if (req.length < 0) return html(411, "Content-Length fehlt.")
        val limit = if (req.path == "/upload") MAX_FILE else MAX_BODY.toLong()
        if (req.length > limit) return html(413, "Die Datei ist zu groß.", back)
        when (req.path) {
            "/upload" -> if (uploadDir == null) return html(404, "Nicht verfügbar.")
            "/epg" -> if (onEpg == null) return html(404, "Nicht verfügbar.")
            "/list" -> if (onList == null) return html(404, "Nicht verfügbar.")
            "/restore" -> if (restore == null) return html(404, "Nicht verfügbar.")
            "/play", "/close" -> if (onPlay == null) return html(404, "Nicht verfügbar.")
        }
        if (req.headers["expect"]?.equals("100-continue", true) == true) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".toByteArray(Charsets.ISO_8859_1))
            out.flush()
        }
        val body = Bounded(req.body, req.length)
        return when (req.path) {
            "/send" -> {
                val input = PhoneInput.parse(form(readAll(body)))
                    ?: return html(400, "Bitte einen Link oder die Zugangsdaten eingeben.", back)
                onInput(input)
                html(200, "Gesendet. Der Fernseher lädt die Playlist.", back)
            }
            "/epg" -> {
                val url = form(readAll(body))["url"].orEmpty().trim()
                if (url.isNotEmpty() && !Regex("^https?://\\S+$", RegexOption.IGNORE_CASE).matches(url))
                    return html(400, "Bitte eine Adresse mit http:// oder https:// eingeben.", back)
                onEpg?.invoke(url)
                html(200, if (url.isEmpty()) "EPG-Adresse entfernt." else "EPG-Adresse gesendet.", back)
            }
            "/upload" -> upload(req, body, back)
            "/play" -> {
                val f = form(readAll(body))
                val q = f["q"].orEmpty().trim()
                if (q.isEmpty()) return html(400, "Bitte einen Titel oder Sender eingeben.", back)
                if (onPlay?.invoke(q, f["season"]?.trim()?.toIntOrNull() ?: 0, f["ep"]?.trim()?.toIntOrNull() ?: 0) != true)
                    return html(404, "Nicht in der Playlist gefunden.", back)
                html(200, "Läuft auf dem Fernseher.", back)
            }
            "/close" -> { readAll(body); onClose?.invoke(); html(200, "Player geschlossen.", back) }
            "/list" -> {
                val (name, bytes) = fileOf(req, body) ?: return html(400, "Keine Datei gesendet.", back)
                onList?.invoke(name, bytes)
                html(200, "Liste gesendet. Der Fernseher gleicht sie mit der Playlist ab.", back)
            }
            else -> {
                val (_, bytes) = fileOf(req, body) ?: return html(400, "Keine Datei gesendet.", back)
                val ok = restore?.invoke(String(bytes, Charsets.UTF_8)) == true
                if (ok) html(200, "Sicherung eingespielt. Die App startet neu.", back)
                else html(400, "Keine gültige Sicherung.", back)
            }
        }
    }

    /** Streams the playlist file to a temporary file in uploadDir and hands it on. */
    private fun upload(req: Request, body: Bounded, back: String): Reply {
        val dir = uploadDir ?: return html(404, "Nicht verfügbar.")
        dir.mkdirs()
        val tmp = File.createTempFile("upload", ".part", dir)
        var name = req.query["name"].orEmpty()
        var got = false
        var keep = false
        try {
            val boundary = boundaryOf(req)
            if (boundary == null) {
                tmp.outputStream().use { body.copyTo(it) }
                got = true
            } else {
                Multipart(body, boundary).forEach { headers, sink ->
                    val fileName = fileNameOf(headers)
                    if (!got && fileName != null) {
                        name = fileName
                        tmp.outputStream().use { sink(it) }
                        got = true
                    } else sink(null)
                }
            }
            if (!got || tmp.length() == 0L) return html(400, "Keine Datei gesendet.", back)
            val save = saveUpload
            keep = save == null
            val url = if (save != null) save(name, tmp) else "file://" + tmp.absolutePath
            if (url == null) return html(400, "Das ist keine M3U-Playlist.", back)
            onInput(PhoneInput.link(url))
            return html(200, "Datei empfangen. Der Fernseher lädt die Playlist.", back)
        } finally {
            if (!keep) tmp.delete()
        }
    }

    /** The sent file (first multipart file part, or the raw body) with its name, in memory. */
    private fun fileOf(req: Request, body: Bounded): Pair<String, ByteArray>? {
        val boundary = boundaryOf(req) ?: return readAll(body).takeIf { it.isNotEmpty() }?.let { req.query["name"].orEmpty() to it }
        var found: Pair<String, ByteArray>? = null
        Multipart(body, boundary).forEach { headers, sink ->
            val fileName = fileNameOf(headers)
            if (found == null && fileName != null) {
                val b = ByteArrayOutputStream()
                sink(b)
                found = fileName to b.toByteArray()
            } else sink(null)
        }
        return found?.takeIf { it.second.isNotEmpty() }
    }

    private fun boundaryOf(req: Request): String? {
        val type = req.headers["content-type"] ?: return null
        if (!type.trim().startsWith("multipart/form-data", true)) return null
        return Regex("boundary=(\"[^\"]+\"|[^;\\s]+)", RegexOption.IGNORE_CASE).find(type)
            ?.groupValues?.get(1)?.trim('"')
    }

    private fun fileNameOf(headers: Map<String, String>): String? {
        val disp = headers["content-disposition"] ?: return null
        return Regex("filename=\"([^\"]*)\"", RegexOption.IGNORE_CASE).find(disp)?.groupValues?.get(1)
    }

    /** All of a body read into memory, at most [MAX_BODY] bytes. */
    private fun readAll(inp: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        val buf = ByteArray(16_384)
        while (true) {
            val n = inp.read(buf)
            if (n < 0) break
            out.write(buf, 0, n)
            if (out.size() > MAX_BODY) throw TooLarge()
        }
        return out.toByteArray()
    }

    /** Reads at most [left] bytes of [inp]; the end of the body reads as the end of the stream. */
    private class Bounded(private val inp: InputStream, private var left: Long) : InputStream() {
        override fun read(): Int {
            if (left <= 0) return -1
            val c = inp.read()
            if (c >= 0) left--
            return c
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (left <= 0) return -1
            val n = inp.read(b, off, minOf(len.toLong(), left).toInt())
            if (n > 0) left -= n
            return n
        }
    }

    /**
     * A multipart/form-data body read as it arrives. forEach calls [part] with each part's headers
     * and a function that copies the part's content to a stream (null skips it); the content must
     * be taken or skipped before the next part.
     */
    private class Multipart(private val inp: InputStream, boundary: String) {
        private val delim = ("\r\n--$boundary").toByteArray(Charsets.ISO_8859_1)
        private val buf = ByteArray(65_536)
        private var len = 0
        private var eof = false

        init {
            // The first boundary has no CRLF before it; a virtual one lets it match like the rest.
            buf[0] = '\r'.code.toByte()
            buf[1] = '\n'.code.toByte()
            len = 2
        }

        fun forEach(part: (Map<String, String>, (OutputStream?) -> Unit) -> Unit) {
            if (!copyUntilDelim(null)) return
            while (true) {
                // After a boundary: "--" ends the body, CRLF starts a part.
                if (!fill(2)) return
                if (buf[0] == '-'.code.toByte() && buf[1] == '-'.code.toByte()) return
                drop(2)
                val headers = HashMap<String, String>()
                while (true) {
                    val line = line() ?: return
                    if (line.isEmpty()) break
                    val i = line.indexOf(':')
                    if (i > 0) headers[line.substring(0, i).trim().lowercase()] = line.substring(i + 1).trim()
                }
                var closed = false
                part(headers) { sink -> closed = copyUntilDelim(sink) }
                if (!closed) return
            }
        }

        /** Tops the buffer up until it holds [n] bytes; false at the end of the stream. */
        private fun fill(n: Int): Boolean {
            while (len < n && !eof) {
                val r = inp.read(buf, len, buf.size - len)
                if (r < 0) eof = true else len += r
            }
            return len >= n
        }

        private fun drop(n: Int) {
            System.arraycopy(buf, n, buf, 0, len - n)
            len -= n
        }

        private fun line(): String? {
            while (true) {
                for (i in 0 until len - 1) {
                    if (buf[i] == '\r'.code.toByte() && buf[i + 1] == '\n'.code.toByte()) {
                        val s = String(buf, 0, i, Charsets.UTF_8)
                        drop(i + 2)
                        return s
                    }
                }
                if (len >= buf.size || !fill(len + 1)) return null
            }
        }

        /** Copies bytes to [sink] up to the next delimiter and drops the delimiter; false when none came. */
        private fun copyUntilDelim(sink: OutputStream?): Boolean {
            while (true) {
                val at = indexOf()
                if (at >= 0) {
                    sink?.write(buf, 0, at)
                    drop(at + delim.size)
                    return true
                }
                val keep = minOf(len, delim.size - 1)
                sink?.write(buf, 0, len - keep)
                drop(len - keep)
                if (!fill(len + 1)) return false
            }
        }

        private fun indexOf(): Int {
            outer@ for (i in 0..len - delim.size) {
                for (j in delim.indices) if (buf[i + j] != delim[j]) continue@outer
                return i
            }
            return -1
        }
    }

    // ---- the page ----

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun shell(body: String): String = """<!doctype html>
<html lang="de"><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>Vom Handy an den Fernseher</title>
<style>body{font-family:sans-serif;max-width:34em;margin:1em auto;padding:0 1em;background:#10131a;color:#eef2ff}
input,button{font-size:1.05em;width:100%;box-sizing:border-box;margin:.25em 0;padding:.5em}
input[type=checkbox]{width:auto}section{border-top:1px solid #334;padding:.5em 0}a{color:#8fb3ff}</style>
</head><body>
$body
</body></html>"""

    private fun html(status: Int, msg: String, code: String? = null): Reply {
        val link = if (code != null) "<p><a href=\"/?code=${esc(code)}\">Zurück</a></p>" else ""
        return Reply(status, "text/html; charset=utf-8", shell("<h2>Vom Handy an den Fernseher</h2><p>${esc(msg)}</p>$link").toByteArray(Charsets.UTF_8))
    }

    /** The code form (code null), or the forms for what this server takes. */
    private fun page(code: String?, path: String, refused: Boolean, status: Int = 200): Reply {
        val sb = StringBuilder("<h2>Vom Handy an den Fernseher</h2>")
        if (code == null) {
            if (refused) sb.append(if (wrong.get() >= MAX_WRONG) "<p>Zu viele falsche Codes. Die Übertragung am Fernseher neu starten.</p>" else "<p>Falscher Code.</p>")
            sb.append("<form method=\"get\" action=\"${esc(path)}\"><label>Code vom Fernseher<input name=\"code\" inputmode=\"numeric\" autofocus></label>")
                .append("<button>Weiter</button></form>")
            return Reply(status, "text/html; charset=utf-8", shell(sb.toString()).toByteArray(Charsets.UTF_8))
        }
        val q = "?code=" + esc(code)
        val upload = "enctype=\"multipart/form-data\""
        if (path == "/") {
            sb.append("<section><h3>Playlist-Link</h3><form method=\"post\" action=\"/send$q\" accept-charset=\"utf-8\">")
                .append("<input name=\"url\" type=\"url\" placeholder=\"http://…\"><button>Senden</button></form></section>")
            sb.append("<section><h3>Xtream-Zugang</h3><form method=\"post\" action=\"/send$q\" accept-charset=\"utf-8\">")
                .append("<input name=\"host\" placeholder=\"Server, z. B. http://server.tld:8080\">")
                .append("<input name=\"user\" placeholder=\"Benutzername\" autocomplete=\"off\">")
                .append("<input name=\"pass\" placeholder=\"Passwort\" autocomplete=\"off\"><button>Senden</button></form></section>")
            if (uploadDir != null) sb.append("<section><h3>M3U-Datei hochladen</h3><form method=\"post\" action=\"/upload$q\" $upload>")
                .append("<input type=\"file\" name=\"file\" accept=\".m3u,.m3u8,.txt\"><button>Hochladen</button></form></section>")
            if (onEpg != null) sb.append("<section><h3>EPG-Adresse</h3><form method=\"post\" action=\"/epg$q\" accept-charset=\"utf-8\">")
                .append("<input name=\"url\" type=\"url\" placeholder=\"http://…/epg.xml (leer: entfernen)\"><button>Senden</button></form></section>")
            if (onList != null) sb.append("<section><h3>Liste importieren</h3><p>Letterboxd: ZIP oder CSV · MyAnimeList: XML · Trakt: JSON</p>")
                .append("<form method=\"post\" action=\"/list$q\" $upload><input type=\"file\" name=\"file\"><button>Hochladen</button></form></section>")
        }
        if (path == "/" && onPlay != null) sb.append("<section><h3>Fernbedienung</h3><form method=\"post\" action=\"/play$q\" accept-charset=\"utf-8\">")
            .append("<input name=\"q\" placeholder=\"Titel oder Sender\"><input name=\"season\" inputmode=\"numeric\" placeholder=\"Staffel\">")
            .append("<input name=\"ep\" inputmode=\"numeric\" placeholder=\"Folge\"><button>Abspielen</button></form>")
            .append("<form method=\"post\" action=\"/close$q\"><button>Player schließen</button></form></section>")
        if (backup != null) sb.append("<section><h3>Sicherung herunterladen</h3><form method=\"get\" action=\"/backup\">")
            .append("<input type=\"hidden\" name=\"code\" value=\"${esc(code)}\">")
            .append("<label><input type=\"checkbox\" name=\"full\" value=\"1\"> Playlists mit Zugangsdaten mitnehmen</label>")
            .append("<button>Herunterladen</button></form></section>")
        if (restore != null) sb.append("<section><h3>Sicherung einspielen</h3><form method=\"post\" action=\"/restore$q\" $upload>")
            .append("<input type=\"file\" name=\"file\" accept=\".json,application/json\"><button>Einspielen</button></form></section>")
        if (crash != null) sb.append("<section><h3>Absturzbericht</h3><p><a href=\"/crash$q\">Letzten Absturz anzeigen</a></p></section>")
        return Reply(status, "text/html; charset=utf-8", shell(sb.toString()).toByteArray(Charsets.UTF_8))
    }

    companion object {
        /** Largest body read into memory: forms, title lists and backups. */
        const val MAX_BODY = 4 * 1024 * 1024

        /** Largest playlist file, streamed to disk. */
        const val MAX_FILE = 256L * 1024 * 1024

        private const val MAX_WRONG = 10
        private const val WORKERS = 4

        /** Form or query fields, URL-decoded as UTF-8; the first of a repeated name wins. */
        private fun form(s: String): Map<String, String> {
            val m = LinkedHashMap<String, String>()
            for (kv in s.split('&')) {
                if (kv.isEmpty()) continue
                val k = dec(kv.substringBefore('='))
                if (k !in m) m[k] = dec(kv.substringAfter('=', ""))
            }
            return m
        }

        private fun form(b: ByteArray) = form(String(b, Charsets.ISO_8859_1))

        private fun dec(s: String) = try { URLDecoder.decode(s, "UTF-8") } catch (_: Exception) { s }

        /**
         * This device's IPv4 address in the local network (Wi-Fi or Ethernet first), or null when
         * it has none; mobile data and VPN interfaces are left out.
         */
        fun localIp(): String? = try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback && !it.isVirtual && !it.isPointToPoint }
                .filterNot { n -> listOf("rmnet", "ccmni", "pdp", "tun", "ppp", "dummy").any { n.name.startsWith(it) } }
                .sortedBy { n -> if (listOf("wlan", "eth", "en", "ap", "swlan").any { n.name.startsWith(it) }) 0 else 1 }
                .flatMap { it.inetAddresses.toList() }
                .filterIsInstance<Inet4Address>()
                .filter { !it.isLoopbackAddress && !it.isLinkLocalAddress }
                .sortedBy { if (it.isSiteLocalAddress) 0 else 1 }
                .firstOrNull()?.hostAddress
        } catch (_: Exception) {
            null
        }
    }
}
