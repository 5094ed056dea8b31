/*
 * Supplies a callback that does nothing, for slots that require one.
 */
package com.brivenix.app.ui.live

// No-op action
private object EmptyAction13a : () -> Unit {
    override fun invoke() {}
}
