/*
 * The QR code the TV shows for the phone, encoded by ZXing: byte mode (UTF-8), error correction
 * level M, the smallest version that fits. encode returns the modules row by row (true = dark),
 * without the quiet zone.
 */
package com.brivenix.app.domain

import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

object QrCode {
    /** The modules of [text], or null when it fits no QR version. */
    fun encode(text: String): Array<BooleanArray>? {
        val qr = try {
            Encoder.encode(text, ErrorCorrectionLevel.M, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        } catch (e: WriterException) {
            return null
        }
        val m = qr.matrix
        return Array(m.height) { y -> BooleanArray(m.width) { x -> m.get(x, y).toInt() == 1 } }
    }
}
