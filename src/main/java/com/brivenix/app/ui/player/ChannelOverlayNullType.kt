package com.brivenix.app.ui.player

internal object ChannelOverlayNullType : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
