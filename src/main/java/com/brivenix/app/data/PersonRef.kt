package com.brivenix.app.data

/** Person-Verweis (id/name/photo, optional Herkunft in [from]). */
data class PersonRef(val id: Int, val name: String, val photo: String?, val from: String? = null)
