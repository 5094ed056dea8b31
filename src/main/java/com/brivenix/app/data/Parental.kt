/*
 * Holds parental-control state for adult content as Compose state, so the UI recomposes when it
 * changes. init loads the active profile's hide flag and whether a PIN exists; setHide, setPin and
 * clearPin write back to that profile. verify and verifyFor check a PIN against a profile's salted
 * hash through ParentalLogic, and both share one PinGuard throttle. filter removes the items
 * ParentalLogic treats as adult.
 */
package com.brivenix.app.data

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.brivenix.app.Profiles
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.ParentalLogic
import com.brivenix.app.domain.PinGuard

import java.security.SecureRandom

// Parental control state. The PIN is stored as a salted hash in the
// profile's SharedPreferences.
object Parental {
    private const val PREFS = "novaiptv_general"

    var hideAdult by mutableStateOf(false)
        private set
    var pinSet by mutableStateOf(false)
        private set
    /** Increments on init and toggle changes so filtered views recompose. */
    var version by mutableIntStateOf(0)
        private set
    /** True once the PIN was entered correctly in this session. Not persisted. */
    var unlocked by mutableStateOf(false)

    // Session throttle: blocks further PIN attempts after repeated failures.
    private val guard = PinGuard()

    fun init(c: Context) {
        val p = prefs(c)
        hideAdult = p.getBoolean("parental_hide", false)
        // An empty stored hash counts as no PIN.
        pinSet = !p.getString("parental_hash", null).isNullOrEmpty()
        // Re-initialising always clears a session unlock.
        unlocked = false
        version++
    }

    /**
     * apply() persists in the background, and bumping version makes filtered views recompose.
     */
    fun setHide(c: Context, v: Boolean) { hideAdult = v; prefs(c).edit().putBoolean("parental_hide", v).apply(); version++ }

    /** Seconds left before the next PIN attempt is allowed (0 = no wait). */
    fun lockSec(): Long = guard.waitSec(System.currentTimeMillis())

    // Verify against the ACTIVE profile's hash.
    fun verify(c: Context, pin: String): Boolean = verifyFor(c, Profiles.active, pin)

    // Raw store of a profile's prefs, addressed by profile id.
    private fun prefsOf(c: Context, profileId: Int) =
        c.applicationContext.getSharedPreferences(Profiles.scopedName(PREFS, profileId), Context.MODE_PRIVATE)

    // Whether the given profile hides adult content and has a PIN set.
    fun profileLocked(c: Context, profileId: Int): Boolean {
        val p = prefsOf(c, profileId)
        return p.getBoolean("parental_hide", false) &&
            !p.getString("parental_hash", null).isNullOrEmpty()
    }

    // Verify a PIN against any profile's stored hash. Shares the attempt throttle with
    // [verify]; on success it does not change [unlocked].
    fun verifyFor(c: Context, profileId: Int, pin: String): Boolean {
        val now = System.currentTimeMillis()
        // While throttled, this returns false without reading prefs or recording another attempt.
        if (guard.waitSec(now) > 0L) return false
        val p = prefsOf(c, profileId)
        // A profile without a stored hash fails without recording an attempt, so it never advances
        // the throttle.
        val hash = p.getString("parental_hash", null) ?: return false
        val ok = ParentalLogic.check(pin, p.getString("parental_salt", "") ?: "", hash)
        // Each checked attempt is recorded with its time, so lockSec can report any resulting
        // wait.
        guard.record(ok, now)
        return ok
    }

    // German failure copy, including the remaining throttle time.
    fun pinError(): String {
        val s = lockSec()
        // If the last failure started a wait, the remaining seconds replace the plain wrong-PIN
        // text.
        return if (s > 0) "Zu viele Fehlversuche. Bitte in ${s} s erneut versuchen." else "Falsche PIN"
    }

    fun setPin(c: Context, pin: String) {
        // Invalid PINs are ignored silently, and the stored hash and pinSet stay unchanged.
        if (!ParentalLogic.validPin(pin)) return
        // Each PIN gets a fresh salt of 8 random bytes, each formatted as two lowercase hex
        // digits, giving a 16-character string.
        val salt = ByteArray(8).also { SecureRandom().nextBytes(it) }.joinToString("") { b -> "%02x".format(b) }
        prefs(c).edit()
            .putString("parental_salt", salt)
            .putString("parental_hash", ParentalLogic.hash(pin, salt))
            .apply()
        // This is set at once, although apply() saves asynchronously.
        pinSet = true
    }

    fun clearPin(c: Context) {
        // Salt and hash are removed together, and unlocked is not touched here.
        prefs(c).edit().remove("parental_salt").remove("parental_hash").apply()
        pinSet = false
    }

    // Drops items that ParentalLogic classifies as adult by group/title.
    fun filter(list: List<Item>): List<Item> = list.filter { !ParentalLogic.isAdult(it.group, it.title) }

    // The active profile's prefs file.
    private fun prefs(c: Context) = Profiles.sp(c, PREFS)
}
