/*
 * Carries a titled request with two string-keyed item maps, a sort value, and optional recent,
 * watch and area values.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

data class CatReq(val title: String, val novaiptv: Map<String, List<Item>>, val provider: Map<String, List<Item>>,
    val sort: Int, val recent: List<Item> = emptyList(), val watch: List<Item> = emptyList(), val area: String? = null)
