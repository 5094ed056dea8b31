package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState
import com.brivenix.app.data.History
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.common.AppNav

// Opens the guide on the most recently watched channel of the list, else on its first channel.
internal class OpenGuideAction(val list: List<Item>, val onOpen: (Item) -> Unit, val live: List<Item>, val sel: MutableState<String>) : () -> Unit { override fun invoke() { val ch = if (list.isEmpty()) live else list; val start = History.ids.firstNotNullOfOrNull { id -> ch.firstOrNull { it.id == id } } ?: ch.firstOrNull(); if (start != null) { ZapContext.list = ch; ZapContext.key = sel.value; AppNav.openGuide = true; onOpen(start) } } }
