/*
 * A content-type function that returns null for every item it gets.
 */
package com.brivenix.app.ui.sport

internal val NullContentType13: (Any?) -> Nothing? = { null }
