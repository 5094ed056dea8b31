/*
 * Key action that sets the selection state to "SEARCH".
 */
package com.brivenix.app.ui.live

internal class SearchSelect(private val sel: androidx.compose.runtime.MutableState<String>) : () -> Unit { override fun invoke() { sel.value = "SEARCH" } }
