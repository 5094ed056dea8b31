/*
 * Comparator that sorts race JSON entries in ascending order of their "order" field.
 */
package com.brivenix.app.data

import org.json.JSONObject

/** Orders race entries by "order"; a missing order counts as 999. */
class RaceOrderComparator : Comparator<JSONObject> {
    /**
     * An entry with no "order" ties with one whose order is 999.
     */
    override fun compare(a: JSONObject, b: JSONObject): Int =
        a.optInt("order", 999).compareTo(b.optInt("order", 999))
}
