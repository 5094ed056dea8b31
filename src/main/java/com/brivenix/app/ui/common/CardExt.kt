/*
 * Receiver forms of card helpers that the home cards call as extensions: poster size for a poster
 * url, the placeholder colour of an item, and toggling a favourite from a context.
 */
package com.brivenix.app.ui.common

import android.content.Context
import androidx.compose.ui.graphics.Color
import com.brivenix.app.data.Library
import com.brivenix.app.domain.Item

fun String.cardPoster(): String = cardPoster(this)

fun Item.colorFor(): Color = colorFor(this)

fun Context.toggleFav(id: String) { Library.toggleFav(this, id) }
