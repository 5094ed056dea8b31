/*
 * Click callback that plays channel c and passes chShown along unchanged as its list.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.domain.Item

internal class SportTabPlayChannel(
    private val onPlay: (Item, List<Item>) -> Unit,
    private val c: Item,
    private val chShown: List<Item>
) : () -> Unit {
    override fun invoke() {
        onPlay(c, chShown)
    }
}
