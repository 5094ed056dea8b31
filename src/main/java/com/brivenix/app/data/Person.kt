package com.brivenix.app.data

/** Cast-/Crew-Eintrag für die Person-Anzeige in Detail-Screens. */
data class Person(val id: Int, val name: String, val role: String?, val photo: String?)
