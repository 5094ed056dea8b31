/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.brivenix.app.ui.sport

@Suppress("FunctionName")
internal fun TeamCenterContentType3(contentType: (Any?) -> Any?, items: List<Any?>) =
    { index: Int -> contentType(items[index]) }
