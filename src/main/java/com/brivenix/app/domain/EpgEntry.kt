/*
 * Holds one programme guide entry: title, description, start and end.
 */
package com.brivenix.app.domain

data class EpgEntry(val title: String, val desc: String, val start: Long, val end: Long)
