/*
 * Shared click callback that does nothing, for places that require a handler.
 */
package com.brivenix.app.ui.sport

internal object SportTabNoop : () -> Unit {
    override fun invoke() {
    }
}
