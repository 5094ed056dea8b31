/*
 * Enumerates four PIN steps, NONE first, then UNLOCK, NEW and CONFIRM in declaration order.
 */
package com.brivenix.app.ui.settings

enum class PinStep { NONE, UNLOCK, NEW, CONFIRM }
