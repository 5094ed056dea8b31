/*
 * A function object that maps every input, including null, to null.
 */
package com.brivenix.app.ui.detail

internal object SimilarRowDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? = null
}
