/*
 * Extension form of isPermanentHttp, as the player's error listener reads it (status.isPermanentHttp()).
 */
package com.brivenix.app.domain

/** true für HTTP-Status, die sich durch Wiederholen nicht bessern (siehe [isPermanentHttp]). */
fun Int.isPermanentHttp(): Boolean = isPermanentHttp(this)
