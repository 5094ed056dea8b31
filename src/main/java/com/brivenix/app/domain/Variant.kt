package com.brivenix.app.domain

/** Eine Stream-Variante (URL, Label, optional Qualität und Sprache). */
data class Variant(val url: String, val label: String, val quality: String?, val lang: String?)
