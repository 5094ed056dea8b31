package com.brivenix.app.ui.settings

import android.content.Context
import com.brivenix.app.General

/** Size of every area, in the order of General.AREAS. */
fun storageAreaSizes(context: Context): List<Long> =
    General.AREAS.map { General.areaSize(context, it) }
