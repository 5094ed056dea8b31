/*
 * Picks which ordering the label sort applies to a list.
 */
package com.brivenix.app.domain

enum class NovLiveOrder {
    SOURCE,
    NAME_ASC,
    NAME_DESC,
    NATURAL
}
