/*
 * Restores factory defaults for a single settings page or for the whole app. `page` first asks
 * `SettingsResetLogic` whether the page can be reset. It then resets that page's keys in
 * `AppSettings` and `General`, and finally resets state that some pages keep in other preference
 * objects. `all` runs `page` for every resettable page and then clears whatever keys remain in
 * both stores.
 */
package com.brivenix.app.data

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.brivenix.app.General
import com.brivenix.app.Reminders
import com.brivenix.app.domain.SettingsResetLogic
import com.brivenix.app.ui.browse.BrowsePrefs
import com.brivenix.app.ui.common.CatPrefs
import com.brivenix.app.ui.common.DualPrefs
import com.brivenix.app.ui.common.SidebarPrefs

/**
 * Back to factory defaults, per settings page.
 */
object SettingsReset {

    /**
     * Reminder lead time in minutes that page 8 restores.
     */
    private const val DEFAULT_REMINDER_LEAD_MIN = 5

    /** @param page the number of the settings page to reset. */
    fun page(ctx: Context, page: Int) {
        // A page with no reset does nothing at all, including the extra stores below.
        if (!SettingsResetLogic.hasReset(page)) return
        AppSettings.resetKeys(ctx, SettingsResetLogic.appSettingsKeys(page))
        General.resetKeys(ctx, SettingsResetLogic.generalKeys(page))
        // Pages with state outside AppSettings/General:
        when (page) {
            0 -> resetPhoneOrientation(ctx)
            2 -> {
                SidebarPrefs.set(ctx, 0, false)
                BrowsePrefs.set(ctx, true)
                CatPrefs.set(ctx, true)
            }
            5 -> {
                // Each preference object is initialised with `ctx` before its setters run; the
                // same order holds for `PlaybackPrefs`, `IgnoredGroups` and `LiveSettings`.
                DualPrefs.init(ctx)
                DualPrefs.set(ctx, 0, 1, 0)
                PlaybackPrefs.init(ctx)
                PlaybackPrefs.setQuality(ctx, 0)
                PlaybackPrefs.setFallback(ctx, true)
                DeadLinks.setHide(ctx, false)                 // show all sources
            }
            7 -> {
                IgnoredGroups.init(ctx)
                IgnoredGroups.clear(ctx)
            }
            8 -> {
                LiveSettings.init(ctx)
                LiveSettings.setTimeshift(ctx, false)
                LiveSettings.setBufferMb(ctx, 512)
                LiveSettings.setRecDir(ctx, 0)
                LiveSettings.setRecPad(ctx, 3)
                Reminders.setLead(ctx, DEFAULT_REMINDER_LEAD_MIN)
            }
        }
    }

    /** The full factory reset. */
    fun all(ctx: Context) {
        // The per-page pass is what resets the stores outside `AppSettings` and `General`. The
        // `resetAll` calls afterwards catch keys that no page lists.
        for (p in SettingsResetLogic.RESETTABLE) page(ctx, p)
        // Then all remaining keys of both stores.
        AppSettings.resetAll(ctx)
        General.resetAll(ctx)
    }

    /** Sets the mobile preference again on the hosting activity when it runs in mobile mode. */
    private fun resetPhoneOrientation(ctx: Context) {
        // Walks the `ContextWrapper` chain through `baseContext` until it reaches an `Activity`.
        // If the chain ends without one, the method returns without doing anything.
        val act = generateSequence(ctx) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<Activity>().firstOrNull() ?: return
        // The preference is only written again while the activity is in mobile mode.
        if (!MobilePrefs.isMobile(act)) return
        MobilePrefs.set(act, true)
    }
}
