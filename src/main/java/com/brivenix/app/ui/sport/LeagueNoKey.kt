/*
 * A key function that ignores its argument and always returns null.
 */
package com.brivenix.app.ui.sport

val LeagueNoKey: (Any) -> Any? = { null }
