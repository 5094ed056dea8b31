/*
 * A key function returning null for every argument it receives.
 */
package com.brivenix.app.ui.sport

val OverviewNoKey: (Any) -> Any? = { null }
