/*
 * Short time and day texts for programme, reminder and game start times given in epoch seconds,
 * formatted in the device's default locale and time zone with a 24-hour clock.
 */
package com.brivenix.app.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Clock time of [sec], e.g. "20:15". */
fun hhmm(sec: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(sec * 1000))

/** Weekday and date of [sec] in the header clock's style, e.g. "Sa., 12. Apr." in German. */
fun dayLabel(sec: Long): String =
    SimpleDateFormat("EEE, d. MMM", Locale.getDefault()).format(Date(sec * 1000))
