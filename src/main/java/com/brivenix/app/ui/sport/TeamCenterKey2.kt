/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.brivenix.app.ui.sport

@Suppress("FunctionName")
internal fun TeamCenterKey2(key: (Any?) -> Any, items: List<Any?>) = { index: Int -> key(items[index]) }
