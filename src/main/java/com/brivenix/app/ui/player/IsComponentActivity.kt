/*
 * A predicate that is true only for a ComponentActivity instance; null gives false.
 */
package com.brivenix.app.ui.player

import androidx.activity.ComponentActivity

internal object IsComponentActivity : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean = p1 is ComponentActivity
}
