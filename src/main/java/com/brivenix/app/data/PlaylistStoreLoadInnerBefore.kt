/*
 * Computes PlaylistStore.sig over the current primaryItems as a Long signature.
 */
package com.brivenix.app.data

internal fun loadInnerBeforeSignature(): Long = PlaylistStore.sig(PlaylistStore.primaryItems)
