/*
 * A key function that ignores any argument and always yields null.
 */
package com.brivenix.app.ui.sport

val SportNoKey: (Any) -> Any? = { null }
