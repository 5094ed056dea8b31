/*
 * Set when the home screen leaves the composition (HomeReturnDisposable), so the next home can
 * tell that it is being returned to and keep its scroll and focus instead of jumping to the top.
 */
package com.brivenix.app.ui.home

object HomeReturn {
    @Volatile var returning = false
}
