/*
 * A single shared () -> Unit callback whose invocation does nothing.
 */
package com.brivenix.app.ui.live

private object LiveTabNoOp : () -> Unit {
    override fun invoke() {}
}
