/*
 * Validates MAC address strings and picks one device address from named interfaces. Only eth, en,
 * wlan, wifi or usb style interfaces with valid addresses count. A pinned address is kept only
 * while still present; otherwise select returns the first candidate or an issue code.
 */
package com.brivenix.app.domain

import java.util.Locale

object DeviceMacLogic {
    data class Interface(val name: String, val address: String)

    data class Selection(
        val address: String = "",
        val issue: String = "",
    )

    fun normalize(raw: String): String? {
        val value = raw.uppercase(Locale.ROOT)
        if (!Regex("(?:[0-9A-F]{2}:){5}[0-9A-F]{2}").matches(value) || value == "00:00:00:00:00:00") return null
        /**
         * The first octet is read as hex, so "02:11:22:33:44:55" gives 2, and 2 and 0x03 is
         * nonzero.
         */
        val first = value.substring(0, 2).toInt(16)
        // Reject multicast and locally administered addresses
        if (first and 0x03 != 0) return null
        return value
    }

    fun select(interfaces: List<Interface>, pinned: String = ""): Selection {
        val candidates = interfaces
            .filter { it.name.matches(Regex("(?:eth|en|wlan|wifi|usb)[A-Za-z0-9]*")) }
            .mapNotNull { iface -> normalize(iface.address)?.let { iface.copy(address = it) } }
            .sortedWith(compareBy({ if (it.name.startsWith("eth") || it.name.startsWith("en")) 0 else 1 }, { it.name }))
        val pinnedValue = normalize(pinned)
        // A nonempty pin never falls back to another candidate, and an invalid or missing pin
        // yields an issue.
        if (pinned.isNotEmpty()) {
            if (pinnedValue != null && candidates.any { it.address == pinnedValue }) return Selection(address = pinnedValue)
            return Selection(issue = if (candidates.isNotEmpty()) "mac_changed" else "mac_unavailable")
        }
        val first = candidates.firstOrNull() ?: return Selection(issue = "mac_unavailable")
        return Selection(address = first.address)
    }
}
