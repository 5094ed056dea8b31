/*
 * A plain holder for a block's id, title and subtitle, with fixed defaulting to false.
 */
package com.brivenix.app.ui.home

class LayoutBlock(val id: String, val title: String, val sub: String, val fixed: Boolean = false)
