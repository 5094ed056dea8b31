package com.brivenix.app.data

import com.brivenix.app.domain.Ref

/** Person-Detail (Biografie + Filmographie). */
data class PersonInfo(val id: Int, val name: String, val bio: String?, val photo: String?,
                      val born: String?, val place: String?, val dept: String?, val titles: List<Ref>)
