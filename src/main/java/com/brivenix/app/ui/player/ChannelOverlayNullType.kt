package com.brivenix.app.ui.player

private object ChannelOverlayNullType : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
