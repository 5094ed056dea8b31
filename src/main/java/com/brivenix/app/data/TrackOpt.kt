package com.brivenix.app.data

import androidx.media3.common.Tracks

/** Ein auswählbarer Audio- oder Untertitel-Track (Gruppe + Index darin + ob er gerade an ist). */
class TrackOpt(val label: String, val group: Tracks.Group, val idx: Int, val selected: Boolean)
