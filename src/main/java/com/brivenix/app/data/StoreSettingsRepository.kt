/*
 * Implements the settings repository as a thin pass-through to the General, AppSettings and
 * Parental stores, handing the context to the setters that take it. Plain getters re-read the
 * store each time, so their values are current but cannot be observed. Only parentalScope is a
 * Flow: it merges the catalog, its filter version and the hide-adult flag, so parental filtering
 * can react when any of the three changes.
 */
package com.brivenix.app.data

import android.content.Context

import androidx.compose.runtime.snapshotFlow

import com.brivenix.app.General

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Android binding of [SettingsRepository], backed by the real stores ([snapshotFlow]
 * turns the parental snapshot state into a `Flow` so changes to it become visible
 * without waiting for a catalog change).
 */
@Singleton
class StoreSettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val catalogs: CatalogRepository,
) : SettingsRepository {
    /**
     * Built once at construction, but the flow is cold, so nothing runs until it is collected.
     * combine waits for a first value from all three sources. After that, whenever any one emits,
     * it builds a new ParentalScope by position from the latest values.
     */
    override val parentalScope: Flow<ParentalScope> = combine(
        catalogs.catalog,
        catalogs.filterVersion,
        snapshotFlow { Parental.hideAdult },
        ::ParentalScope,
    )

    override fun setAspect(index: Int) = General.setAspect(context, index)
    override val aspect: Int get() = General.defaultAspect
    override val autoNext: Boolean get() = AppSettings.autoNext
    override val autoSkipIntro: Boolean get() = AppSettings.autoSkipIntro
    /**
     * Only autoNext and autoSkipIntro change here. The current hideSec and showEndTime are read
     * and passed back unchanged, because setPlayerExtra takes all four values at once.
     */
    override fun setEpisodeOptions(autoNext: Boolean, autoSkipIntro: Boolean) =
        AppSettings.setPlayerExtra(context, autoNext, AppSettings.hideSec, AppSettings.showEndTime, autoSkipIntro)
    override val matchFrameRate: Boolean get() = AppSettings.autoFps
    override fun setMatchFrameRate(on: Boolean) = AppSettings.setAutoFps(context, on)
    override fun setBufferMode(mode: Int) = AppSettings.setBufferMode(context, mode)
    override val bufferMode: Int get() = AppSettings.bufferMode
    override val appLanguage: String get() = General.lang
    override fun setAppLanguage(code: String) = General.setLang(context, code)
    override val timeFormat: Int get() = General.timeFmt
    override fun setTimeFormat(format: Int) = General.setTimeFmt(context, format)
    override val timeZoneId: String get() = General.tzId
    override fun setTimeZone(id: String) = General.setTz(context, id)
    override val audioLanguage: String get() = AppSettings.audioLang
    override val secondAudioLanguage: String get() = AppSettings.audioLang2
    override val subtitleLanguage: String get() = AppSettings.subLang
    override val subtitleMode: Int get() = AppSettings.subMode
    override val preferCaptions: Boolean get() = AppSettings.ccPref
    override fun setLanguages(audio: String, subtitles: String) =
        AppSettings.setLangs(context, audio, subtitles)
    override fun setTrackOptions(secondAudio: String, subtitleMode: Int, captions: Boolean) =
        AppSettings.setTrackExtra(context, secondAudio, subtitleMode, captions)
    /**
     * Assembles a fresh SubtitleStyle from four separate AppSettings fields on every read.
     * setSubtitleStyle below splits it back apart, mapping background to the bg argument.
     */
    override val subtitleStyle: SubtitleStyle
        get() = SubtitleStyle(AppSettings.subSize, AppSettings.subColor, AppSettings.subBg, AppSettings.subEdge)
    override fun setSubtitleStyle(style: SubtitleStyle) =
        AppSettings.setSub(
            context,
            size = style.size,
            color = style.color,
            bg = style.background,
            edge = style.edge,
        )
    override val cardWidth: Int get() = AppSettings.cardW
    override val systemKeyboard: Boolean get() = AppSettings.systemKeyboard
    override val hideAdult: Boolean get() = Parental.hideAdult
    override fun setHideAdult(on: Boolean) = Parental.setHide(context, on)
    override val pinSet: Boolean get() = Parental.pinSet
    override val parentalUnlocked: Boolean get() = Parental.unlocked
    /**
     * Assigns the Parental flag directly and takes no context, unlike the PIN methods below, which
     * pass one.
     */
    override fun setParentalUnlocked(unlocked: Boolean) {
        Parental.unlocked = unlocked
    }
    override fun verifyPin(pin: String): Boolean = Parental.verify(context, pin)
    override fun pinError(): String = Parental.pinError()
    override fun setPin(pin: String) = Parental.setPin(context, pin)
    override fun clearPin() = Parental.clearPin(context)
}
