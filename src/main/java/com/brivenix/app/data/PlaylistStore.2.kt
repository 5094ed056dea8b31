/*
 * Keeps the saved playlists, the active index and per-playlist Xtream Codes backup groups,
 * persisting them in shared preferences. Public calls run ensure(c) before touching lists. Every
 * change to lists or backups ends in syncFailover, which rebuilds HostFailover's groups from lists
 * plus the in-progress adding URL, so failover always follows the stored state. Host health is
 * restored from preferences and written back through the callback set in initHealth. syncManaged
 * swaps in a planned list and restores lists, active and multi if loading fails.
 */
package com.brivenix.app.data

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.core.content.edit
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.ManagedPlaylistLogic
import com.brivenix.app.domain.MultiLogic
import com.brivenix.app.domain.PL
import com.brivenix.app.domain.PlaylistLogic
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.domain.XtreamLogic
import com.brivenix.app.ui.common.AppNav
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PlaylistStore {
    /**
     * URL being saved that may not be in lists yet; setBackups sets it and clearPending clears it.
     */
    @Volatile private var adding: String? = null
    private var inited = false
    @Volatile internal var primaryUrl: String? = null
    private var epgUrls: List<String> = emptyList()
    val lists = mutableStateListOf<PL>()
    private val extras = LinkedHashMap<String, Extra>()
    @Volatile internal var primaryItems: List<Item> = emptyList()
    internal var primaryEpg: List<String> = emptyList()
    internal var primaryOrder: Map<String, Int> = emptyMap()

    fun clearPending(c: Context) {
        writePending(c, null)
        // The failover rebuild happens only when an in-progress URL was dropped, and is skipped
        // before initialisation.
        if (adding != null) {
            adding = null
            if (inited) syncFailover(c)
        }
    }

    // Marks a stored pending load as failed; errors while doing so are ignored.
    internal fun failPending(c: Context, msg: String) {
        runCatching {
            pending(c)?.let { writePending(c, it.copy(state = "fail", error = msg)) }
        }
    }

    @Throws(JSONException::class)
    fun exportLists(c: Context): JSONArray {
        ensure(c)
        val array = JSONArray()
        for (pl in lists) {
            val o = JSONObject().put("name", pl.name).put("url", pl.url)
            // ifEmpty { null } leaves out the "backups" key entirely for a playlist without
            // backups.
            backups(c, pl.url).ifEmpty { null }?.let { o.put("backups", JSONArray(it)) }
            array.put(o)
        }
        return array
    }

    fun importLists(c: Context, a: JSONArray) {
        ensure(c)
        for (i in 0 until a.length()) {
            val o = a.optJSONObject(i) ?: continue
            val u = PlaylistLogic.normalizeUrl(o.optString("url"))
            // Skips URLs that fail normalisation, local file URLs and URLs already saved, so
            // importing the same export twice adds nothing.
            if (u == null || u.startsWith("file://")) continue
            if (lists.any { it.url == u }) continue
            lists.add(PL(o.optString("name").ifBlank { hostOf(u) }, u))
            // setBackups also sets adding and rebuilds failover groups for each imported entry.
            o.optJSONArray("backups")?.let { b -> setBackups(c, u, (0 until b.length()).map { b.optString(it) }) }
        }
        // Keeps active inside the list; with an empty list coerceIn(0, 0) gives 0.
        active = active.coerceIn(0, maxOf(lists.size - 1, 0))
        persist(c)
        syncFailover(c)
        prefs(c).edit().commit()
    }

    fun hostOf(url: String): String {
        if (url.startsWith("file://")) {
            return url.substringAfterLast('/').substringBeforeLast('.').ifBlank { "Playlist" }
        }
        val host = try {
            // For Stalker URLs the portal's host is used; a parse error or a missing host yields
            // "Playlist".
            Uri.parse(StalkerLogic.parse(url)?.portal ?: url).host
        } catch (e: Exception) {
            return "Playlist"
        }
        return host ?: "Playlist"
    }

    fun savedUrl(c: Context): String? {
        ensure(c)
        return lists.getOrNull(active)?.url
    }

    suspend fun syncManaged(
        c: Context,
        desired: List<PL>,
        previous: Set<String>,
        requireFresh: Boolean = false,
    ): Boolean {
        ensure(c)
        // Returns false without changing anything while a load, playback or preview is in
        // progress.
        if (loading || AppNav.playing || AppNav.previewing) return false
        // Throws IllegalStateException before any state changes if encryption is unavailable.
        check(Secrets.encrypt("storage-check") != null) { "Secure storage unavailable." }
        val old = lists.toList()
        val oldActive = active
        val oldMulti = multi
        val plan = ManagedPlaylistLogic.plan(old, active, multi, desired, previous)
        // The state list is cleared and refilled in place, so observers of lists see the new
        // contents.
        lists.clear(); lists += plan.lists
        active = plan.active
        multi = plan.multiple
        // ok becomes true only after persisting; an early false return or an exception leaves it
        // false, so the finally block restores the old lists, active, multi and failover groups.
        var ok = false
        try {
            val saved = lists.getOrNull(active)
            if (saved != null && !load(c, saved.url, false, save = false, requireFresh = requireFresh)) return false
            // With no active playlist left, all primary, merged, EPG and extra state is reset to
            // empty.
            if (saved == null) {
                primaryUrl = null; primaryItems = emptyList(); primaryEpg = emptyList()
                primaryOrder = emptyMap(); merged = MultiLogic.Merged(emptyList(), emptySet(), emptyMap())
                sourceNames = emptyList(); epgUrls = emptyList(); catOrder = emptyMap(); extras.clear()
                extraError = null; setItems(emptyList())
            }
            persist(c); syncFailover(c); ok = true
            return true
        } finally {
            if (!ok) {
                lists.clear(); lists += old; active = oldActive; multi = oldMulti; syncFailover(c)
            }
        }
    }

    fun xtreamUrl(host: String, user: String, pass: String) = PlaylistLogic.xtreamUrl(host, user, pass)

    private fun backupKey(u: String) = "xt_backup_${key(u)}"

    // Backup Xtream Codes base URLs for one playlist: the stored group without its first
    // (primary) entry. Empty when nothing is stored or the stored value can't be parsed.
    fun backups(c: Context, url: String): List<String> =
        prefs(c).getString(backupKey(url), null)?.runCatching {
            // Index 0 is skipped because the group stored by setBackups starts with the primary:
            // ["a","b","c"] yields ["b","c"].
            JSONArray(this).let { a -> (1 until a.length()).map { a.getString(it) } }
        }?.getOrDefault(emptyList()).orEmpty()

    fun setBackups(c: Context, url: String, backups: List<String>) {
        ensure(c)
        // A URL that XtreamLogic can't parse returns before adding is set or anything is stored.
        val primary = XtreamLogic.fromUrl(url)?.base ?: return
        adding = url
        val group = HostFailoverLogic.group(primary, backups)
        // A group holding only the primary removes the key instead of storing it.
        prefs(c).edit { if (group.size > 1) putString(backupKey(url), JSONArray(group).toString()) else remove(backupKey(url)) }
        syncFailover(c)
    }

    // Loads the saved host health into HostFailover and persists every later change.
    private fun initHealth(c: Context) {
        val app = c.applicationContext
        try {
            val a = JSONObject(prefs(app).getString("xt_host_health", null) ?: "{}")
            val m = LinkedHashMap<String, HostFailover.Health>()
            // Each host is saved as [okFlag, at], where okFlag 1 means healthy.
            for (k in a.keys()) { val p = a.getJSONArray(k); m[k] = HostFailover.Health(p.getInt(0) == 1, p.getLong(1)) }
            HostFailover.loadHealth(m)
        } catch (e: Throwable) { /* unreadable saved health is ignored */ }
        // The callback captures the application context and saves with apply(), so writes happen
        // asynchronously.
        HostFailover.onHealthChange = { m ->
            val o = JSONObject()
            m.forEach { (k, h) -> o.put(k, JSONArray().put(if (h.ok) 1 else 0).put(h.at)) }
            prefs(app).edit().putString("xt_host_health", o.toString()).apply()
        }
    }

    // The server hosts that are currently reported down — a subset of this
    // playlist's backup group, derived from the health store. [HostFailover.healthVersion] is
    // read so callers observing it re-read when health changes.
    fun downServers(c: Context, url: String): List<String> {
        // Read only so that callers observing healthVersion recompute when health changes.
        HostFailover.healthVersion
        val p = XtreamLogic.fromUrl(url)?.base ?: return emptyList()
        // Hosts with no health record are not counted as down; only an explicit ok == false is.
        return (listOf(p) + backups(c, url)).filter { HostFailover.health(it)?.ok == false }
    }

    // Rebuild the registry's host-failover groups from the saved lists.
    private fun syncFailover(c: Context) {
        val p = prefs(c)
        // `adding` is a not-yet-persisted URL mid-save; include it so its backups apply
        // before the entry reaches `lists`, but skip it once persisted to avoid a
        // duplicate group.
        val pending = adding?.takeIf { p2 -> lists.none { it.url == p2 } }
        val groups = (lists.map { it.url } + listOfNotNull(pending)).mapNotNull { url ->
            val primary = XtreamLogic.fromUrl(url)?.base ?: return@mapNotNull null
            // A stored group that is missing, empty or unreadable falls back to the primary alone.
            val backups = p.getString(backupKey(url), null)?.runCatching {
                // Unlike backups(), this keeps the whole stored group, primary included.
                JSONArray(this).let { a -> List(a.length()) { a.getString(it) } }
            }?.getOrDefault(emptyList()).orEmpty()
            backups.ifEmpty { listOf(primary) }
        }
        HostFailover.setGroups(groups)
    }

    fun activate(c: Context, i: Int) {
        ensure(c)
        // An out-of-range index is ignored without persisting.
        if (i in lists.indices) { active = i; persist(c) }
    }
    fun rename(c: Context, i: Int, name: String) {
        ensure(c)
        // Trims the name and keeps the URL; blank names and bad indices are ignored.
        if (i in lists.indices && name.isNotBlank()) { lists[i] = PL(name.trim(), lists[i].url); persist(c) }
    }

}
