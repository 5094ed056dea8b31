package com.brivenix.app.data

/**
 * The saved source preference: quality, language and label.
 */
data class SourcePreference(val quality: String?, val language: String?, val label: String?)
