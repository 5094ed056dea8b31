/*
 * A playlist failure whose message is already the text the user sees (German, complete
 * sentence). Loaders throw it for answers they understood but cannot use: an HTTP error status,
 * a refused login, a body that is no playlist, an empty list. It is not an IOException, so the
 * download retry never repeats it; PlaylistLogic.friendlyError hands its message through as is.
 */
package com.brivenix.app.domain

class PlaylistError(msg: String) : Exception(msg)
