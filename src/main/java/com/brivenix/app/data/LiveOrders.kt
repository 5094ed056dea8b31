package com.brivenix.app.data

import com.brivenix.app.domain.NovLiveOrder

/** Gespeicherte Ordnungen für Kategorien und Kanäle. */
data class LiveOrders(val categories: NovLiveOrder, val channels: NovLiveOrder)
