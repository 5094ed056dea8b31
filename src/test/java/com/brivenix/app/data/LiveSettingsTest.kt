/*
 * Checks that LiveSettings.init replaces stored values that lie outside their ranges with
 * fallbacks and keeps the valid ones.
 */
package com.brivenix.app.data

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveSettingsTest {
    @Test
    fun storedValuesOutsideTheirRangesFallBackWhenLoaded() {
        val ctx: Context = RuntimeEnvironment.getApplication()
        // Raw values go straight into the "novaiptv_livetv" preferences: mb 300, dir -2 and pad 45
        // should load as 512, 0 and 30, while ts true is kept.
        ctx.getSharedPreferences("novaiptv_livetv", 0).edit()
            .putInt("mb", 300).putInt("dir", -2).putInt("pad", 45).putBoolean("ts", true).commit()
        LiveSettings.init(ctx)
        assertEquals(512, LiveSettings.bufferMb)
        assertEquals(0, LiveSettings.recDir)
        assertEquals(30, LiveSettings.recPad)
        assertEquals(true, LiveSettings.timeshift)
    }
}
