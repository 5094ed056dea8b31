package com.brivenix.app.ui.player

/** Иконка + короткий текст. */
private class Flash(val icon: PIcon?, val text: String?)
