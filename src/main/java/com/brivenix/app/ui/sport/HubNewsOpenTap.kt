/*
 * Click handler that writes its article into a shared MutableState. Any composable that reads
 * openState then recomposes and sees that article.
 */
package com.brivenix.app.ui.sport

import androidx.compose.runtime.MutableState

import com.brivenix.app.data.SportNews

class HubNewsOpenTap(
    private val article: SportNews.Article,
    private val openState: MutableState<SportNews.Article?>,
) : () -> Unit {
    override fun invoke() {
        openState.value = article
    }
}
