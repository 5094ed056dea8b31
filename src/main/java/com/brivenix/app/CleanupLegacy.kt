/*
 * A private wrapper that passes the context to General.cleanupLegacy.
 */
package com.brivenix.app

import android.content.Context

/**
 * Runs the legacy metadata cleanup in [General.cleanupLegacy].
 */
internal fun cleanupLegacyOnce(ctx: Context) {
    General.cleanupLegacy(ctx)
}
