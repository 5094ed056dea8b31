/*
 * Key function that returns null for every item, ignoring its argument.
 */
package com.brivenix.app.ui.sport

object MatchNullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
