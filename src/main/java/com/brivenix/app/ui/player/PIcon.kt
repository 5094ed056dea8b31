/*
 * Enumerates icon kinds; Flash pairs one of these with optional text.
 */
package com.brivenix.app.ui.player

enum class PIcon {
    Play, Pause, Replay, Forward, PrevEp, NextEp,
    AudioSubs, Speed, Episodes, Settings, Channels, Guide, StarOn, StarOff,
    Aspect, External, Check, Chevron, Close,
}
