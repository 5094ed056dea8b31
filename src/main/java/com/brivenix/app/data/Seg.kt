package com.brivenix.app.data

/** A labelled span of the timeline between [start] and [end]. */
data class Seg(val label: String, val start: Long, val end: Long)
