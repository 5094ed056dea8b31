/*
 * The https front of the stand-ins for the hosts the app names in its code (TMDb, OMDb,
 * OpenSubtitles, SubDL, TheIntroDB, the sports API). Those hosts are fixed, so the run points them
 * at this machine: surefire's argLine maps their names to 127.0.0.1 (-Djdk.net.hosts.file=
 * stubs/hosts) and trusts the front's self-signed certificate (-Djavax.net.ssl.trustStore=
 * target/stub-trust.p12); build/android-prep.sh makes that certificate for exactly these names.
 * The front listens on 127.0.0.1:443 and hands each request to the stand-in registered for its
 * Host; an unknown host gets 404. Runs share that port: the front waits while another holds it and
 * frees it once its last host is unregistered. Nothing here changes a host in the app's code.
 */
package com.brivenix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object HttpsFront {
    private val hosts = ConcurrentHashMap<String, (HttpExchange) -> Unit>()
    private var server: HttpsServer? = null

    /** Answers requests for [host] with [handler] from now on (the front starts on first use). */
    @Synchronized
    fun register(host: String, handler: (HttpExchange) -> Unit) {
        start()
        hosts[host] = handler
    }

    /** Stops answering [host]; with no host left the front frees port 443 for the next run. */
    @Synchronized
    fun unregister(host: String) {
        hosts.remove(host)
        if (hosts.isEmpty()) { server?.stop(0); server = null }
    }

    @Synchronized
    private fun start() {
        if (server != null) return
        val store = File(System.getProperty("stubs.tls", "target/stub-tls.p12"))
        val pass = "changeit".toCharArray()
        val ks = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, pass) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass) }
        val tls = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        // Test runs on this machine share port 443: wait (up to 10 minutes) while another run holds it.
        val until = System.currentTimeMillis() + 600_000
        fun bind(): HttpsServer = try {
            HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)
        } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > until) throw e
            Thread.sleep(300); bind()
        }
        server = bind().apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool { r -> Thread(r, "https-front").apply { isDaemon = true } }
            createContext("/") { ex ->
                val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
                val h = hosts[host]
                try {
                    if (h != null) h(ex) else ex.sendResponseHeaders(404, -1)
                } catch (e: Exception) {
                    runCatching { ex.sendResponseHeaders(500, -1) }
                } finally {
                    ex.close()
                }
            }
            start()
        }
    }
}
