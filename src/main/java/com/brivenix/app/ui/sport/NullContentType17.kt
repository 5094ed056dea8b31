/*
 * A content-type function that ignores its argument and returns null.
 */
package com.brivenix.app.ui.sport

internal val NullContentType17: (Any?) -> Nothing? = { null }
