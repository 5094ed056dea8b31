package com.brivenix.app.ui.player

/** Иконка + короткий текст. */
internal class Flash(val icon: PIcon?, val text: String?)
