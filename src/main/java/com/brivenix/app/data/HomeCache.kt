/*
 * Single-entry cache in which put stores the inputs alongside the result. get returns that result
 * only for a matching set of inputs, and otherwise null, so the caller rebuilds and puts again.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.CatalogSnapshot

/**
 * Memoizes the home rebuild within the process. The cached result is reused only when every input
 * is the same reference (and want/ver are equal); content is deliberately not compared.
 */
object HomeCache {
    /** The result tied to the catalogue list it was built from; the version and trend set are in HomeVer. */
    private var snapshot: CatalogSnapshot<List<com.brivenix.app.domain.Item>, HomeData>? = null
    private var order: Map<String, Int>? = null
    private var want = false
    private var data: HomeData? = null

    /**
     * Because lists are compared by identity, an equal but newly built list counts as a miss.
     * Synchronisation keeps get from seeing a half-written put.
     */
    @Synchronized
    fun get(
        all: List<com.brivenix.app.domain.Item>,
        order: Map<String, Int>,
        want: Boolean,
        ver: Int,
        trend: Set<String>,
    ): HomeData? =
        snapshot?.valueFor(all)?.takeIf { order === this.order && want == this.want && ver == HomeVer.value && trend === HomeVer.trend }

    @Synchronized
    fun put(
        all: List<com.brivenix.app.domain.Item>,
        order: Map<String, Int>,
        want: Boolean,
        ver: Int,
        trend: Set<String>,
        d: HomeData,
    ) {
        snapshot = CatalogSnapshot(all, d); this.order = order; this.want = want
        HomeVer.value = ver; HomeVer.trend = trend; data = d
    }

    /** The last computed home, regardless of inputs. Null until the first put. */
    @Synchronized
    fun last(): HomeData? = data
}
