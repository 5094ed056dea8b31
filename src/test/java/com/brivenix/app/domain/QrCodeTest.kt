/*
 * Encodes text with QrCode and decodes the square module grid back with the ZXing Decoder; 3000
 * characters are too many and give null.
 */
package com.brivenix.app.domain

import com.google.zxing.qrcode.decoder.Decoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class QrCodeTest {
    @Test
    fun theModulesDecodeBackToTheTextAndTooMuchTextGivesNone() {
        for (text in listOf("http://tv.local:8765/", "http://tv.local:8765/?name=Küche")) {
            val modules = QrCode.encode(text)!!
            assertEquals(modules.size, modules[0].size)
            assertEquals(text, Decoder().decode(modules).text)
        }
        assertNull(QrCode.encode("x".repeat(3000)))
    }
}
