/*
 * Bundles a title, starting text and a callback that receives the saved string.
 */
package com.brivenix.app.ui.live

internal class NameAsk(
    val title: String,
    val initial: String,
    val onSave: (String) -> Unit,
)
