/*
 * Key function that maps every item, including null, to null.
 */
package com.brivenix.app.ui.sport

object HubLeaguesNoKey : (Any?) -> Any?{
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
