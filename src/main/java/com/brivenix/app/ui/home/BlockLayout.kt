/*
 * The order and visibility of a screen's blocks, kept per profile in the prefs file prefKey and
 * mirrored into Compose state. init loads it again for the active profile, dropping ids the
 * catalogue no longer has and appending new ones; fixed blocks always lead, in catalogue order,
 * and can be neither moved nor hidden. A fresh layout shows every block except those in fixedOn,
 * which stay hidden until the user switches them on. setShown, move and reset write through at
 * once.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.Profiles

open class BlockLayout(
    private val prefKey: String,
    private val allBlocks: List<LayoutBlock>,
    private val fixedOn: Set<String>,
) {
    /** Every block id, fixed ones first, in the user's order. */
    var order by mutableStateOf(defaultOrder()); private set
    private var hidden by mutableStateOf(fixedOn)

    fun block(id: String): LayoutBlock? = allBlocks.firstOrNull { it.id == id }

    fun shown(id: String): Boolean = id !in hidden || block(id)?.fixed == true

    fun init(c: Context) {
        val p = Profiles.sp(c, prefKey)
        val stored = p.getString("order", null)
        if (stored == null) {
            order = defaultOrder(); hidden = fixedOn
            return
        }
        val known = allBlocks.map { it.id }.toSet()
        val ids = stored.split(",").filter { it in known }.distinct()
        order = normalize(ids + allBlocks.map { it.id }.filter { it !in ids })
        hidden = p.getString("hidden", "").orEmpty().split(",").filter { it in known }.toSet()
    }

    fun setShown(c: Context, id: String, on: Boolean) {
        if (block(id)?.fixed != false) return
        hidden = if (on) hidden - id else hidden + id
        save(c)
    }

    /** Moves [id] by [step] places among the movable blocks; at either end nothing changes. */
    fun move(c: Context, id: String, step: Int) {
        if (block(id)?.fixed != false) return
        val list = order.toMutableList()
        val i = list.indexOf(id)
        val j = i + step
        if (i < 0 || j !in list.indices || block(list[j])?.fixed == true) return
        list.removeAt(i)
        list.add(j, id)
        order = list
        save(c)
    }

    fun reset(c: Context) {
        order = defaultOrder(); hidden = fixedOn
        Profiles.sp(c, prefKey).edit().clear().apply()
    }

    private fun defaultOrder(): List<String> = normalize(allBlocks.map { it.id })

    private fun normalize(ids: List<String>): List<String> {
        val fixed = allBlocks.filter { it.fixed }.map { it.id }
        return fixed + ids.filter { it !in fixed }
    }

    private fun save(c: Context) {
        Profiles.sp(c, prefKey).edit()
            .putString("order", order.joinToString(","))
            .putString("hidden", hidden.joinToString(","))
            .apply()
    }
}
