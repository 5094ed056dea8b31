/*
 * Comparator that sorts fight JSON entries in ascending order of their "order" field.
 */
package com.brivenix.app.data

import org.json.JSONObject

/** Orders fight entries by "order"; a missing order counts as 9. */
class FightOrderComparator : Comparator<JSONObject> {
    /**
     * An entry with no "order" ties with one whose order is 9.
     */
    override fun compare(a: JSONObject, b: JSONObject): Int =
        a.optInt("order", 9).compareTo(b.optInt("order", 9))
}
