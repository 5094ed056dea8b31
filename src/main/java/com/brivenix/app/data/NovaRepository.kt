/*
 * Client of the device/licence server behind DeviceRepository. It keeps the device's identity in
 * NovaVault (pinned MAC, 5-digit device key, secret, the display id the server gave, the origin it
 * enrolled with, the last server answer and the managed playlists) and turns it into NovaSnapshot.
 *
 * The maker's server paths are unknown, so the protocol is this app's own: JSON over HTTPS,
 * POST <origin>/v1/device/<op> with {mac, device_key, secret, display_id[, pairing_code]} for the
 * ops initialize, status, pair, pair/poll, pair/confirm and config. A status answer, 2xx or 4xx,
 * carries display_id, state, trial_expires_at, entitlement_expires_at, portal_url, pairing_url,
 * pairing_code, message, offline_allowed, offline_seconds and, on a MAC clash, error "mac_conflict";
 * a 2xx config answer carries version and entries [{id, name, source: {content}}]. Anything else
 * is a failure to reach the server. The origin is NovaProtocol.enrollmentOrigin of the one saved at
 * enrollment and the configured one, a plain setting (prefs SETTINGS, key ORIGIN); http is taken
 * only for localhost in a debuggable build.
 *
 * The check stays in force: the maker's server is not rebuilt and this tree holds nothing to
 * prove an entitlement against, so no answer, key, setting, date or cached state entitles the
 * device here. playback stays false, checkStartup ends on SETUP, and the setup screen shows the
 * device id, key, state and the server's message.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import android.provider.Settings
import com.brivenix.app.domain.DeviceMacProvider
import com.brivenix.app.domain.NovaAccountLogic
import com.brivenix.app.domain.NovaPlaylistAccount
import com.brivenix.app.domain.NovaProtocol
import com.brivenix.app.domain.NovaStartupCheck
import com.brivenix.app.domain.NovaStartupStep
import com.brivenix.app.domain.PL
import com.brivenix.app.domain.ProviderAccountInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class NovaRepository @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val vault: NovaVault,
    private val macs: DeviceMacProvider,
) : DeviceRepository {
    /** One answer of the server: ok for 2xx, false for a 4xx in the protocol's shape. */
    private class Answer(val ok: Boolean, val body: JSONObject)

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build()

    /** Calls in flight, so cancelStartupLoading can stop them. */
    private val calls = ConcurrentHashMap.newKeySet<Call>()
    @Volatile private var current = NovaSnapshot()
    @Volatile private var accounts: List<NovaPlaylistAccount> = emptyList()
    @Volatile private var pairing: JSONObject? = null
    @Volatile private var startupLoading = false

    override fun snapshot(): NovaSnapshot = current

    override suspend fun initialize(): NovaSnapshot = withContext(Dispatchers.IO) {
        val v = readVault() ?: return@withContext current
        // Enrols once: a stored display id means initialize has nothing more to do.
        if (v.optString("display_id").isNotEmpty() && identity(v) == null) return@withContext publish(v)
        exchange(v, "initialize")
    }

    override suspend fun refresh(): NovaSnapshot = withContext(Dispatchers.IO) {
        val v = readVault() ?: return@withContext current
        if (v.optString("display_id").isEmpty()) exchange(v, "initialize") else exchange(v, "status")
    }

    override suspend fun pair(): NovaSnapshot = withContext(Dispatchers.IO) {
        val v = readVault() ?: return@withContext current
        exchange(v, "pair")
    }

    override suspend fun pollPair(): NovaSnapshot = withContext(Dispatchers.IO) {
        val v = readVault() ?: return@withContext current
        exchange(v, "pair/poll")
    }

    override suspend fun confirmPair(): NovaSnapshot = withContext(Dispatchers.IO) {
        val v = readVault() ?: return@withContext current
        exchange(v, "pair/confirm").also { pairing = null; current = current.copy(pairingUrl = "", pairingCode = "") }
    }

    override suspend fun applyConfig(requireFresh: Boolean): Boolean = withContext(Dispatchers.IO) {
        val v = readVault() ?: return@withContext false
        val ok = try {
            syncConfig(v, requireFresh)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            false
        }
        v.put("sync_failed", !ok)
        writeVault(v)
        publish(v)
        ok
    }

    override suspend fun checkStartup(onStep: (NovaStartupStep) -> Unit): NovaStartupCheck {
        val attemptStarted = SystemClock.elapsedRealtime()
        onStep(NovaStartupStep.DEVICE)
        // Enrols when needed, then asks for the status; a server that cannot be reached throws
        // here, and NovaStartupRunner tries again.
        val device = refresh()
        if (device.displayId.isEmpty() || !device.playback) return NovaStartupCheck.SETUP
        onStep(NovaStartupStep.PLAYLIST)
        startupLoading = true
        val synced = try { applyConfig(requireFresh = true) } finally { startupLoading = false }
        if (!synced) return NovaStartupCheck.RETRY
        val shown = PlaylistStore.lists.filterIndexed { index, _ -> PlaylistStore.isShown(index) }
        if (shown.isEmpty()) return NovaStartupCheck.SETUP
        onStep(NovaStartupStep.ACCOUNT)
        val nowSeconds = System.currentTimeMillis() / 1000
        val checked = shown.map { pl -> pl to readAccountInfoFound(pl, attemptStarted, this) }
        accounts = checked.map { (pl, info) -> NovaPlaylistAccount(NovaAccountLogic.sourceId(pl.url), pl.name, info.expiresSeconds) }
        current = current.copy(playlistAccounts = accounts)
        return if (checked.any { (_, info) -> info.authorized == false || info.expired(nowSeconds) }) NovaStartupCheck.SETUP
        else NovaStartupCheck.READY
    }

    override fun cancelStartupLoading() {
        calls.forEach { runCatching { it.cancel() } }
        if (startupLoading && PlaylistStore.loading) PlaylistStore.cancel()
    }

    override fun shownSources(): List<String> =
        PlaylistStore.lists.filterIndexed { index, _ -> PlaylistStore.isShown(index) }.map { it.url }

    /** The provider's account info (Xtream user_info) for a playlist URL; empty for other sources. */
    internal suspend fun fetchAccountInfo(url: String): ProviderAccountInfo {
        val m = XTREAM.find(url.trim()) ?: return ProviderAccountInfo()
        val request = runCatching {
            Request.Builder().url("${m.groupValues[1]}/player_api.php?username=${m.groupValues[2]}&password=${m.groupValues[3]}").build()
        }.getOrNull() ?: return ProviderAccountInfo()
        val call = Net.base.newCall(request)
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation(FetchAccountInfoCancel(call))
            call.enqueue(AccountInfoCallback(continuation))
        }
    }

    /** The vault's document, or null with an identity issue when secure storage fails. */
    private fun readVault(): JSONObject? = try {
        vault.read() ?: JSONObject()
    } catch (error: Exception) {
        current = NovaSnapshot(identityIssue = "storage_unavailable")
        null
    }

    private fun writeVault(v: JSONObject) {
        try {
            vault.write(v)
        } catch (error: Exception) {
            current = NovaSnapshot(identityIssue = "storage_unavailable")
            throw error
        }
    }

    /**
     * Pins the MAC and makes the key and secret on first use; returns an issue code (mac_unavailable,
     * mac_changed) when the device cannot be identified, else null.
     */
    private fun identity(v: JSONObject): String? {
        val selection = macs.select(v.optString("mac"))
        if (selection.issue.isNotEmpty()) return selection.issue
        var changed = false
        if (v.optString("mac").isEmpty()) { v.put("mac", selection.address); changed = true }
        if (!NovaProtocol.validDeviceKey(v.optString("key"))) { v.put("key", NovaProtocol.deviceKey()); changed = true }
        if (!v.has("secret")) { v.put("secret", NovaProtocol.secret()); changed = true }
        if (changed) writeVault(v)
        return null
    }

    private fun debuggable(): Boolean = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    private fun configuredOrigin(): String =
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(ORIGIN, null).orEmpty()

    private fun origin(v: JSONObject): String? = runCatching {
        NovaProtocol.enrollmentOrigin(v.optString("origin").ifEmpty { null }, configuredOrigin(), debuggable())
    }.getOrNull()

    private fun boot(): Int = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)

    /** Runs one status op and stores its answer; an unreachable server throws unless offline use is allowed. */
    private suspend fun exchange(v: JSONObject, op: String): NovaSnapshot {
        val issue = identity(v)
        if (issue != null) return publish(v, issue)
        val origin = origin(v) ?: return publish(v, "server_unset")
        val body = request(v).apply { if (op == "pair/confirm") put("pairing_code", pairing?.optString("pairing_code").orEmpty()) }
        val answer = try {
            post(origin, op, body)
        } catch (error: IOException) {
            if (offline(v)) return publish(v)
            v.remove("status")
            publish(v, if (v.optString("display_id").isEmpty()) "server_unreachable" else "")
            throw error
        }
        val status = answer.body
        if (status.optString("error") == "mac_conflict") return publish(v, "mac_conflict")
        status.optString("display_id").takeIf { it.isNotEmpty() }?.let {
            v.put("display_id", it)
            v.put("origin", origin)
        }
        if (op.startsWith("pair")) pairing = status
        v.put("status", status)
        v.put("fetched_elapsed", SystemClock.elapsedRealtime())
        v.put("boot", boot())
        writeVault(v)
        return publish(v)
    }

    /** A cached answer stands in for the server only within the allowance NovaProtocol gives. */
    private fun offline(v: JSONObject): Boolean {
        val status = v.optJSONObject("status") ?: return false
        val boot = boot()
        return NovaProtocol.offlineAllowed(
            status.optBoolean("offline_allowed"),
            v.optLong("fetched_elapsed", Long.MAX_VALUE),
            SystemClock.elapsedRealtime(),
            status.optLong("offline_seconds") * 1000,
            boot >= 0 && v.optInt("boot", -2) == boot,
        )
    }

    private fun request(v: JSONObject): JSONObject = JSONObject()
        .put("mac", v.optString("mac"))
        .put("device_key", v.optString("key"))
        .put("secret", v.optString("secret"))
        .put("display_id", v.optString("display_id"))

    private suspend fun post(origin: String, op: String, body: JSONObject): Answer = withContext(Dispatchers.IO) {
        val call = client.newCall(
            Request.Builder().url("$origin/v1/device/$op")
                .header("Accept", "application/json")
                .post(body.toString().toRequestBody(JSON))
                .build()
        )
        calls += call
        try {
            call.execute().use { r ->
                val text = r.body?.string().orEmpty()
                val json = runCatching { JSONObject(text) }.getOrNull()
                if (json == null || r.code !in 200..499) throw IOException("Device server answered HTTP ${r.code}.")
                Answer(r.isSuccessful, json)
            }
        } finally {
            calls -= call
        }
    }

    /**
     * Fetches the device's playlists, writes each through applyConfigUrl and hands them to
     * PlaylistStore.syncManaged; a refusal or a bad entry gives false.
     */
    private suspend fun syncConfig(v: JSONObject, requireFresh: Boolean): Boolean {
        if (identity(v) != null) return false
        val origin = origin(v) ?: return false
        val answer = post(origin, "config", request(v))
        if (!answer.ok) return false
        val entries = answer.body.optJSONArray("entries") ?: JSONArray()
        val desired = (0 until entries.length()).map { i ->
            val entry = entries.getJSONObject(i)
            PL(entry.optString("name").ifEmpty { "Playlist ${entry.getString("id")}" }, applyConfigUrl(entry, entry.getJSONObject("source"), this))
        }
        val managed = v.optJSONArray("managed") ?: JSONArray()
        val previous = (0 until managed.length()).map { managed.getString(it) }.toSet()
        if (!PlaylistStore.syncManaged(context, desired, previous, requireFresh)) return false
        v.put("managed", JSONArray(desired.map { it.url }))
        v.put("config_version", answer.body.optLong("version"))
        return true
    }

    /** Builds the snapshot from the vault; see the class comment for why playback stays false. */
    private fun publish(v: JSONObject, issue: String = ""): NovaSnapshot {
        val status = v.optJSONObject("status") ?: JSONObject()
        val displayId = if (issue.isEmpty()) v.optString("display_id") else ""
        val pair = pairing
        current = NovaSnapshot(
            configured = displayId.isNotEmpty() && NovaProtocol.validDeviceKey(v.optString("key")),
            displayId = displayId,
            deviceKey = v.optString("key"),
            portalUrl = https(status.optString("portal_url")),
            state = status.optString("state").takeIf { it in STATES } ?: "setup",
            trialExpires = date(status.optString("trial_expires_at")),
            version = v.optLong("config_version"),
            pairingUrl = https(pair?.optString("pairing_url").orEmpty()),
            pairingCode = pair?.optString("pairing_code").orEmpty(),
            serverOrigin = origin(v) ?: configuredOrigin(),
            playlistSyncFailed = v.optBoolean("sync_failed"),
            appExpires = date(NovaAccountLogic.appDeadline(status)),
            appLifetime = NovaAccountLogic.appLifetime(status),
            playlistAccounts = accounts,
            identityIssue = issue,
            serverMessage = status.optString("message"),
        )
        return current
    }

    private fun https(url: String): String = url.takeIf { it.startsWith("https://") }.orEmpty()

    /** Keeps only timestamps in the protocol's yyyy-MM-dd'T'HH:mm:ssXXX form. */
    private fun date(value: String): String =
        value.takeIf { it.isNotEmpty() && runCatching { NovaProtocol.utcMillis(it) }.isSuccess }.orEmpty()

    companion object {
        /** Plain prefs file and key holding the configured server origin (a setting, empty by default). */
        const val SETTINGS = "nova_server"
        const val ORIGIN = "origin"

        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val STATES = setOf("setup", "trial", "active", "expired", "suspended", "revoked")
        private val XTREAM = Regex("^(https?://[^/]+)/get\\.php\\?.*?username=([^&]+).*?password=([^&]+)")
    }
}
