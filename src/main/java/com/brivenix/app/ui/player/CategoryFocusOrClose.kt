/*
 * Moves focus back to the category list; if requestFocus throws, for example because the requester
 * is not attached, it calls onClose instead.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

private class CategoryFocusOrClose(
    private val itemScope: LazyItemScope,
    private val onClose: () -> Unit,
    private val catReq: FocusRequester
) : () -> Unit {
    override fun invoke() {
        if (runCatching {
            this.catReq.requestFocus()
        }.isSuccess) return
        this.onClose()
    }
}
