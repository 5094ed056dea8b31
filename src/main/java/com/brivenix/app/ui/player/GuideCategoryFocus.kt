/*
 * Requests focus for a guide category and swallows any throwable, such as one from a requester not
 * yet attached to a node.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

internal class GuideCategoryFocus(private val itemScope: LazyItemScope, private val focus: FocusRequester) : () -> Unit {
    override fun invoke() {
        try {
        this.focus.requestFocus()
    } catch (e: Throwable) {
        }
    }
}
