/*
 * Stand-in for the device/licence server, written from the app's own client protocol
 * (NovaRepository: JSON over POST /v1/device/<op>), not from the maker's server, which is not
 * rebuilt. It ALWAYS refuses: no device is ever entitled. initialize, status, pair, pair/poll and
 * pair/confirm answer 200 with state "setup", no expiry, no pairing link, no offline allowance and
 * a refusal message (initialize also names the device: a display id made from its MAC); config
 * answers 403 with the same refusal. Nothing it is sent (key, secret, code, date) changes that.
 * It listens on 127.0.0.1; the app reaches it as http://localhost:<port> (origin), which
 * NovaProtocol accepts only in a debuggable build. Tests start it with DeviceStub.start();
 * main() runs it for the start command.
 */
package com.brivenix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import org.json.JSONObject

class DeviceStub private constructor(port: Int) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "device-stub").apply { isDaemon = true } }

    val port: Int get() = server.address.port
    /** The server origin to configure in the app (NovaRepository.SETTINGS / ORIGIN). */
    val origin: String get() = "http://localhost:$port"

    /** One request as it arrived: the op (path after /v1/device/) and its JSON body. */
    class Seen(val op: String, val body: JSONObject)
    val seen = ConcurrentLinkedQueue<Seen>()
    fun requests(op: String): List<Seen> = seen.filter { it.op == op }

    init {
        server.executor = pool
        server.createContext("/") { handle(it) }
        server.start()
    }

    override fun close() { server.stop(0); pool.shutdownNow() }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val op = path.removePrefix("/v1/device/")
            val body = runCatching { JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8)) }.getOrNull()
            if (ex.requestMethod != "POST" || !path.startsWith("/v1/device/") || body == null || op !in OPS) {
                return send(ex, 404, JSONObject().put("error", "not_found"))
            }
            seen += Seen(op, body)
            val refusal = refusal(body)
            if (op == "config") send(ex, 403, refusal.put("error", "not_entitled")) else send(ex, 200, refusal)
        } catch (t: Throwable) {
            runCatching { ex.sendResponseHeaders(500, -1) }
        } finally {
            ex.close()
        }
    }

    /** The only answer there is: the device is known but never entitled. */
    private fun refusal(body: JSONObject): JSONObject = JSONObject()
        .put("display_id", displayId(body.optString("mac")))
        .put("state", "setup")
        .put("trial_expires_at", JSONObject.NULL)
        .put("entitlement_expires_at", JSONObject.NULL)
        .put("portal_url", "")
        .put("pairing_url", "")
        .put("pairing_code", "")
        .put("offline_allowed", false)
        .put("offline_seconds", 0)
        .put("message", MESSAGE)

    /** "NV-" and ten hex digits of the MAC's SHA-256, so a device keeps its id; empty without a MAC. */
    private fun displayId(mac: String): String {
        if (mac.isEmpty()) return ""
        val hash = MessageDigest.getInstance("SHA-256").digest(mac.uppercase().toByteArray(Charsets.UTF_8))
        return "NV-" + hash.take(5).joinToString("") { "%02X".format(it.toInt() and 0xff) }
    }

    private fun send(ex: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The refusal every answer carries. */
        const val MESSAGE = "Stand-in device server: this device is not entitled, and this server never entitles one."
        private val OPS = setOf("initialize", "status", "pair", "pair/poll", "pair/confirm", "config")

        /** Starts a stand-in on 127.0.0.1:[port] (0 = any free port). */
        fun start(port: Int = 0): DeviceStub = DeviceStub(port)
    }
}

/** For the start command: `DeviceStubKt [port]`; runs until the process ends. */
fun main(args: Array<String>) {
    val s = DeviceStub.start(args.getOrNull(0)?.toInt() ?: 8090)
    Runtime.getRuntime().addShutdownHook(Thread { s.close() })
    println("Device server (always refuses): ${s.origin}")
    Thread.sleep(Long.MAX_VALUE)
}
