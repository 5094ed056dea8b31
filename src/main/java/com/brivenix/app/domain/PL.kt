/*
 * One saved playlist: the name shown to the user and its URL.
 */
package com.brivenix.app.domain

data class PL(val name: String, val url: String)
