/*
 * Comparator that sorts golf JSON entries in ascending order of their "order" field.
 */
package com.brivenix.app.data

import org.json.JSONObject

/** Orders golf entries by "order"; a missing order counts as 999. */
class GolfOrderComparator : Comparator<JSONObject> {
    /**
     * An entry with no "order" ties with one whose order is 999.
     */
    override fun compare(a: JSONObject, b: JSONObject): Int =
        a.optInt("order", 999).compareTo(b.optInt("order", 999))
}
