/*
 * Extension helpers that install a lambda choosing, by focus direction, which FocusRequester takes
 * focus when focus enters or leaves a group.
 */
package com.brivenix.app.data

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

// Helpers that set the FocusProperties enter/exit targets.
fun FocusProperties.enterTo(target: (FocusDirection) -> FocusRequester) { enter = target }
fun FocusProperties.exitTo(target: (FocusDirection) -> FocusRequester) { exit = target }
