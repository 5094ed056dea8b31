/*
 * Supplies a MAC selection, given an optional previously pinned address.
 */
package com.brivenix.app.domain

interface DeviceMacProvider {
    fun select(pinned: String = ""): DeviceMacLogic.Selection
}
