/*
 * Names the past programme a catch-up playback shows: the live channel's id and the programme's
 * start and end in epoch milliseconds. PlayReq.archive carries it, so the player can tell archive
 * playback from live and step to the neighbouring programmes; the archive URL itself comes from
 * Catchup.url(channel, startMs, endMs).
 */
package com.brivenix.app.data

/** Archiv-Sendung eines Live-Senders (Sender-ID, Beginn und Ende in ms). */
data class ArchiveRef(val chId: String, val startMs: Long, val endMs: Long)
