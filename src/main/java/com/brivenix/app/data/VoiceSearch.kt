/*
 * Offers voice input through the system recognizer. available checks that recognition exists, and
 * intent builds the request that the caller launches.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.brivenix.app.i18n.Lang

/**
 * Spracheingabe über die Spracherkennung des Systems.
 */
object VoiceSearch {
    /**
     * Any exception during the checks counts as unavailable.
     */
    fun available(c: Context): Boolean = runCatching {
        SpeechRecognizer.isRecognitionAvailable(c) &&
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).resolveActivity(c.packageManager) != null
    }.getOrDefault(false)

    /**
     * Asks for a single web-search-style result in the current UI language, with a translated
     * prompt.
     */
    fun intent(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, Lang.locale().toLanguageTag())
        .putExtra(RecognizerIntent.EXTRA_PROMPT, Lang.tr("Film, Serie oder Sender sagen …"))
        .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
}
