/*
 * Caches a value tied to one particular source object.
 */
package com.brivenix.app.domain

/**
 * Egy értéket a forrásához köt: a [valueFor] csak ugyanarra a forrás-objektumra adja vissza
 * az értéket, másra `null`-t.
 */
class CatalogSnapshot<S : Any, V>(
    private val source: S,
    private val value: V,
) {
    /**
     * Identity check: an equal but different source instance gets null.
     */
    fun valueFor(current: S): V? = if (source === current) value else null
}
