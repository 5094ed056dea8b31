package com.brivenix.app.ui.live

/**
 * Resolves a list index to the key function's value for that string.
 */
internal class CategoryItemsKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
