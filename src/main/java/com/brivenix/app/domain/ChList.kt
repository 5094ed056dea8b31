/*
 * One user-made channel list: its id, its name and the ids of its channels in list order.
 */
package com.brivenix.app.domain

data class ChList(val id: Int, val name: String, val ids: List<String>)
