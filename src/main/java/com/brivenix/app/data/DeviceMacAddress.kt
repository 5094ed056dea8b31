/*
 * Gathers the hardware MAC addresses of the device's network interfaces and passes them, together
 * with the pinned value, to DeviceMacLogic.select, which makes the choice.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.DeviceMacLogic
import com.brivenix.app.domain.DeviceMacProvider
import java.net.NetworkInterface
import java.util.Collections
import javax.inject.Inject

/**
 * Android-Adapter für reale MAC-Adressen. Die Auswahl trifft
 * `domain/DeviceMacLogic`; diese Klasse sammelt nur Runtime-Netzwerkdaten.
 */
class DeviceMacAddress @Inject constructor() : DeviceMacProvider {
    override fun select(pinned: String): DeviceMacLogic.Selection {
        val interfaces = runCatching {
            // Each interface is read inside its own runCatching, so one failing interface is
            // skipped without losing the others. If enumeration itself fails, the list is empty.
            Collections.list(NetworkInterface.getNetworkInterfaces()).mapNotNull { iface ->
                runCatching {
                    val mac = iface.hardwareAddress ?: return@runCatching null
                    if (iface.isVirtual || mac.size != 6) return@runCatching null
                    // Bytes are masked with 0xFF before formatting, so a byte of -1 becomes "FF"
                    // rather than a negative number.
                    DeviceMacLogic.Interface(
                        iface.name,
                        mac.joinToString(":") { "%02X".format(it.toInt() and 0xFF) },
                    )
                }.getOrNull()
            }
        }.getOrDefault(emptyList())
        return DeviceMacLogic.select(interfaces, pinned)
    }
}
