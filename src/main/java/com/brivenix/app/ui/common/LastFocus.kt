package com.brivenix.app.ui.common

/** Key des zuletzt fokussierten Ziels, das noch wiederhergestellt werden soll. */
internal object LastFocus { var pending: String? = null }
