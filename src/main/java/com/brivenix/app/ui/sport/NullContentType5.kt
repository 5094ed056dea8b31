/*
 * A content-type function that ignores its item and always returns null.
 */
package com.brivenix.app.ui.sport

internal val NullContentType5: (Any?) -> Nothing? = { null }
