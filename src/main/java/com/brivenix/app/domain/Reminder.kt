/*
 * A reminder for one programme: the channel's id and title, the programme title and its start
 * time in epoch seconds.
 */
package com.brivenix.app.domain

data class Reminder(val chId: String, val chTitle: String, val title: String, val start: Long)
