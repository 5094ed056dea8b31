/*
 * Content-type function that returns null for every item it receives.
 */
package com.brivenix.app.ui.sport

object HubInnerNullType5 : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
