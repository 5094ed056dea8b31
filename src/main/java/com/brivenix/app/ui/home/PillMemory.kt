/*
 * Holds one process-wide mutable nullable key, starting null.
 */
package com.brivenix.app.ui.home

object PillMemory { var key: String? = null }
