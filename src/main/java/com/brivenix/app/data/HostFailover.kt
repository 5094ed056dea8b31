package com.brivenix.app.data

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response

/**
 * Reactive failover between the sibling hosts of a group: on a connection
 * error or a 5xx HTTP status the next candidate is tried, and the host that
 * worked is pinned via [markWorking] / [markFailed]. The pin is in-memory;
 * health changes are reported via [onHealthChange].
 */
object HostFailover {
    class Health(val ok: Boolean, val at: Long)

    /** Sibling groups (non-empty only). */
    @Volatile
    private var groups: List<List<String>> = emptyList()

    /** Index of the active host per group, keyed by the group's lowercase first base. */
    private val active = ConcurrentHashMap<String, Int>()

    /** Health per lowercase base URL. */
    private val health = ConcurrentHashMap<String, Health>()

    /** Receives a copy of the health map after each change. */
    @Volatile
    var onHealthChange: ((Map<String, Health>) -> Unit)? = null

    /** Incremented on every health change so Compose can observe it. */
    var healthVersion by mutableIntStateOf(0)
        private set

    /** Health for BASE URL (lowercase key) or null if never checked. */
    fun health(base: String): Health? = health[base.trimEnd('/').lowercase()]

    /** Seeds health from a persisted map. */
    fun loadHealth(m: Map<String, Health>) {
        health.putAll(m)
        healthVersion++
    }

    fun setGroups(g: List<List<String>>) {
        groups = g.filter { it.isNotEmpty() }
    }

    /** Group containing [url], or null. */
    private fun groupOf(url: String): List<String>? {
        return HostFailoverLogic.pickGroup(url, groups)
    }

    /**
     * [url] rewritten onto every base of its group, active host first;
     * just [url] if it belongs to no group.
     */
    fun candidates(url: String): List<String> {
        val g = groupOf(url) ?: return listOf(url)
        val key = g[0].lowercase()
        val start = active[key] ?: 0
        return HostFailoverLogic.candidates(url, g, start)
    }

    /** [url] worked: pin its host as active and mark it healthy. */
    fun markWorking(url: String) {
        val g = groupOf(url) ?: return
        val idx = HostFailoverLogic.baseIndex(url, g)
        if (idx >= 0) active[g[0].lowercase()] = idx
        setHealth(url, true)
    }

    /** Marks the host of [url] as failed. */
    fun markFailed(url: String) = setHealth(url, false)

    private fun setHealth(url: String, ok: Boolean) {
        val g = groupOf(url) ?: return
        val idx = HostFailoverLogic.baseIndex(url, g)
        if (idx < 0) return
        val key = g[idx].lowercase()
        if (health[key]?.ok == ok) return   // unchanged → no update
        health[key] = Health(ok, System.currentTimeMillis())
        healthVersion++
        onHealthChange?.invoke(HashMap(health))
    }

    /**
     * True for 5xx responses and other HTTP data source errors; 4xx are
     * content errors and must not trigger failover.
     */
    private fun serverDown(e: IOException): Boolean {
        return when (e) {
            is HttpDataSource.InvalidResponseCodeException -> e.responseCode >= 500
            is HttpDataSource.HttpDataSourceException -> true  // connect refused/timeout/DNS
            else -> false
        }
    }

    /**
     * True if the thread is interrupted or the cause chain contains an
     * InterruptedIOException that is not a SocketTimeoutException.
     */
    private fun cancelled(e: IOException): Boolean {
        if (Thread.currentThread().isInterrupted) return true
        return generateSequence<Throwable>(e) { it.cause }.take(8).any {
            it is InterruptedIOException && it !is SocketTimeoutException
        }
    }

    /**
     * ExoPlayer data source: opens each [DataSpec] against the candidates in
     * order, marks the host that opened as working, and on a server problem
     * moves on to the next candidate.
     */
    class DataSourceWrapper(private val inner: DataSource) : DataSource by inner {
        override fun open(dataSpec: DataSpec): Long {
            val url = dataSpec.uri.toString()
            val cands = candidates(url)
            if (cands.size < 2) return inner.open(dataSpec)
            cands.forEachIndexed { i, base ->
                try {
                    val length = inner.open(dataSpec.withUri(Uri.parse(base)))
                    markWorking(base)
                    return length
                } catch (e: IOException) {
                    if (!serverDown(e) || cancelled(e)) throw e
                    markFailed(base)
                    if (i == cands.lastIndex) throw e
                    runCatching { inner.close() }   // errors while closing before a retry are ignored
                }
            }
            return inner.open(dataSpec) // fallback, de facto unreachable
        }

        class Factory(private val inner: DataSource.Factory) : DataSource.Factory {
            override fun createDataSource(): DataSource = DataSourceWrapper(inner.createDataSource())
        }
    }

    /**
     * OkHttp interceptor: retries the request on the next candidate on
     * error/5xx. Requests outside any group are passed through unchanged.
     */
    object Interceptor : okhttp3.Interceptor {
        override fun intercept(chain: okhttp3.Interceptor.Chain): Response {
            val request = chain.request()
            val cands = candidates(request.url.toString())
                .mapNotNull { b -> b.toHttpUrlOrNull()?.let { b to it } }
            if (cands.size < 2) return chain.proceed(request)
            var lastIo: IOException? = null
            cands.forEachIndexed { i, (base, url) ->
                try {
                    val resp = chain.proceed(
                        request.newBuilder().url(url).build(),
                    )
                    if (resp.code < 500) {
                        markWorking(base)
                        return resp
                    }
                    markFailed(base)
                    if (i >= cands.lastIndex) return resp  // show final 5xx response
                    resp.close()
                } catch (e: IOException) {
                    lastIo = e
                    if (chain.call().isCanceled()) throw e   // user cancellation
                    markFailed(base)
                }
            }
            throw lastIo ?: IOException("No server reachable")
        }
    }

}
