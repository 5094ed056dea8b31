/*
 * Short time and day texts for programme, reminder and game start times given in epoch seconds,
 * formatted in the device's default locale, in the clock form and time zone chosen under
 * Settings -> Region (General.timeFmt: 1 24-hour, 2 12-hour, else the device's; General.zone()).
 */
package com.brivenix.app.data

import com.brivenix.app.General
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Clock time of [sec], e.g. "20:15" or "8:15 PM". */
fun hhmm(sec: Long): String {
    val use24 = when (General.timeFmt) { 1 -> true; 2 -> false; else -> General.sys24 }
    return SimpleDateFormat(if (use24) "HH:mm" else "h:mm a", Locale.getDefault())
        .apply { timeZone = General.zone() }.format(Date(sec * 1000))
}

/** Weekday and date of [sec] in the header clock's style, e.g. "Sa., 12. Apr." in German. */
fun dayLabel(sec: Long): String =
    SimpleDateFormat("EEE, d. MMM", Locale.getDefault()).apply { timeZone = General.zone() }.format(Date(sec * 1000))
