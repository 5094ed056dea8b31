/*
 * Data holder for an update schedule: mode plus timing fields, defaulting to intervalH 12, hour 4,
 * minute 0, dow 2.
 */
package com.brivenix.app.domain

data class UpdatePlan(val mode: Int, val intervalH: Int = 12, val hour: Int = 4, val minute: Int = 0, val dow: Int = 2) {
    override fun toString(): String =
        "UpdatePlan(mode=" + mode + ", intervalH=" + intervalH + ", hour=" + hour + ", minute=" + minute + "" + dow + ")"
}
