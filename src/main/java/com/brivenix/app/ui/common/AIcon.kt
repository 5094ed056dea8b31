/*
 * Lists the control symbols as a closed set of enum constants; reordering entries changes their
 * ordinal values and the order of entries().
 */
package com.brivenix.app.ui.common

/** Steuer-Symbol. */
enum class AIcon {
    Play, Star, StarOutline, Check, Close, Plus, Warning, Bell, BellOff,
    Mic, Phone, Info, Grid, Categories, Lists, Refresh, External,
    Up, Down, Left, Right, Caret, Dot, Gear, Sparkle, Music, Tag, Live,
    Download, Person, Lock, Storage, Pulse, Backspace, History, Tomato,
    Rewind, FastForward,
    Catchup, Eye, EyeOff, Globe, Edit, Heart, HeartFilled, Sliders, Layers, Search,
}
