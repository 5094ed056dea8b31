package com.brivenix.app.ui.browse

/** Facetten-Listen. */
class Facets(val genres: List<String>, val countries: List<Pair<String, String>>,
             val years: List<String>)
