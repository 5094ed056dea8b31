/*
 * Zero-argument action whose invoke does nothing and returns immediately.
 */
package com.brivenix.app.ui.live

private object NoOpAction21 : () -> Unit { override fun invoke() {} }
