/*
 * Holds a fixed German message for an unsupported stream format.
 */
package com.brivenix.app.domain

/**
 * Reine, Android-freie Player-Logik.
 */
object PlayerLogic {
    const val MSG_FORMAT = "Dieses Stream-Format wird nicht unterstützt."
}
