package com.brivenix.app.ui.detail

// No content type; the lookup still checks the index.
internal class InnerGroupContentType(private val items: List<Any?>) : (Int) -> Any? { override fun invoke(i: Int): Any? { items[i]; return null } }
