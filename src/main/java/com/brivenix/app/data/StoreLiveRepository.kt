/*
 * Implements the live tab's repository. The channel catalog, favorites and recent ids come from
 * shared stores. The category and channel sort orders are kept in per-profile SharedPreferences as
 * NovLiveOrder ordinals under the keys "categories" and "channels".
 */
package com.brivenix.app.data

import android.content.Context

import androidx.core.content.edit

import com.brivenix.app.Profiles
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.NovLiveOrder

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/** Android binding of the live tab's data needs, backed by the real stores. */
@Singleton
class StoreLiveRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : LiveRepository {
    /**
     * Re-evaluated on each access, so the preferences file name embeds whatever Profiles.active is
     * at that moment. A profile switch therefore redirects reads and writes without recreating
     * this singleton.
     */
    private val orderPrefs
        get() = context.getSharedPreferences("nov_live_order_p${Profiles.active}", Context.MODE_PRIVATE)

    /**
     * A missing key reads as ordinal 0. A stored ordinal outside NovLiveOrder.entries, such as 9
     * when fewer entries exist, falls back to SOURCE instead of throwing.
     */
    private fun order(key: String): NovLiveOrder =
        NovLiveOrder.entries
            .getOrNull(orderPrefs.getInt(key, 0))
            ?: NovLiveOrder.SOURCE

    override val catalog: List<Item> get() = PlaylistStore.channels
    /**
     * toList builds a new list, so the caller gets a snapshot that later toggles do not change.
     */
    override fun favoriteIds(): List<String> = Library.favs.toList()
    override fun isFavorite(id: String): Boolean = Library.isFav(id)
    override fun toggleFavorite(id: String) = Library.toggleFav(context, id)
    override fun recentIds(): List<String> = History.ids.toList()

    override fun savedOrders(): LiveOrders =
        LiveOrders(order("categories"), order("channels"))

    override fun saveCategoryOrder(order: NovLiveOrder) {
        orderPrefs.edit { putInt("categories", order.ordinal) }
    }

    override fun saveChannelOrder(order: NovLiveOrder) {
        orderPrefs.edit { putInt("channels", order.ordinal) }
    }
}
