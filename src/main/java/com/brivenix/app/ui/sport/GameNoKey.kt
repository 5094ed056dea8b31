/*
 * Always returns null, whatever argument it is given, as a key.
 */
package com.brivenix.app.ui.sport

val GameNoKey: (Any) -> Any? = { null }
