/*
 * Bundles an icon with a title and a sub text, visible only inside this file.
 */
package com.brivenix.app.ui.settings

import com.brivenix.app.ui.common.AIcon

private class Cat(
    val icon: AIcon,
    val title: String,
    val sub: String,
)
