/*
 * Immutable named group of items with an optional icon.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item
import com.brivenix.app.ui.common.AIcon

class GuideCat(val name: String, val items: List<Item>, val icon: AIcon?)
