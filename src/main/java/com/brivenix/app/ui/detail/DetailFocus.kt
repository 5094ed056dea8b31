package com.brivenix.app.ui.detail

/** Last focused id per key. */
object DetailFocus { val last = HashMap<String, String>() }
