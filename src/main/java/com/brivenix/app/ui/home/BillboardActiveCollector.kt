/*
 * Collects Boolean flow values and passes each one in order straight to Billboard.setActive, with
 * no filtering.
 */
package com.brivenix.app.ui.home

import kotlinx.coroutines.flow.FlowCollector

// Forwards each emitted flag to the Billboard's active state.
internal object BillboardActiveCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        Billboard.setActive(value)
    }
}
