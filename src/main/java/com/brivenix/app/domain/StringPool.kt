/*
 * Interns strings so equal values share the first stored instance.
 */
package com.brivenix.app.domain

class StringPool {
    private val map = HashMap<String, String>()

    fun of(s: String): String = map.getOrPut(s) { s }

    fun ofOrNull(s: String?): String? = s?.let(::of)
}
