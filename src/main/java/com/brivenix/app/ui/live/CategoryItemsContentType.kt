package com.brivenix.app.ui.live

/**
 * Resolves a list index to the contentType result, possibly null.
 */
internal class CategoryItemsContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
