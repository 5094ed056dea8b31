package com.brivenix.app.ui.common

/** Einmal-pro-Prozess Flags (nur im Speicher, nicht über App-Neustart hinweg). */
internal object HomeFlags {
    /**
     * Starts false in each process and is shared by all callers, since the object is a singleton.
     */
    var heroDone = false
}
