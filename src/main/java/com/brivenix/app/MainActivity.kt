/*
 * Single entry activity that sets up app-wide singletons in a fixed order in onCreate, configures
 * the Coil image loader and then hands the UI to NovaRoot, backed by NovaViewModel. Reminder
 * intents, whether first or repeated, only set AppNav.openChannel, and the UI reacts to that.
 * Later lifecycle callbacks forward start, stop, resume and memory-pressure events to the view
 * model, Reminders, ScreenAwake and Mem. AppNav flags connect onUserLeaveHint to onRestart, so
 * coming back signals Home.
 */
package com.brivenix.app

import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import coil.Coil
import coil.ImageLoader
import coil.memory.MemoryCache
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.Config
import com.brivenix.app.data.CrashLog
import com.brivenix.app.data.LiveSettings
import com.brivenix.app.data.Mem
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.MobilePrefs
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.ScreenAwake
import com.brivenix.app.ui.common.SidebarPrefs
import com.brivenix.app.ui.home.Boomer
import com.brivenix.app.ui.home.BoomerLayout
import com.brivenix.app.ui.home.HomeLayout
import com.brivenix.app.ui.startup.NovaRoot
import com.brivenix.app.ui.startup.NovaViewModel
import dagger.hilt.android.AndroidEntryPoint
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Obtained through the viewModels delegate, so the same instance survives configuration
     * changes.
     */
    private val nova: NovaViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Profiles goes first, because stores such as ChannelLists open their prefs through
        // Profiles.sp.
        Profiles.init(this)
        Profiles.prewarm(this)
        // Profile settings are only loaded here when no profile picker is needed.
        val needsPicker = Profiles.needsPicker(this)
        if (!needsPicker) AppSettings.init(this)
        if (!needsPicker) { com.brivenix.app.data.Parental.init(this); com.brivenix.app.data.LangFilter.init(this) }
        General.init(this)
        Boomer.init(this)
        HomeLayout.init(this)
        BoomerLayout.init(this)
        SidebarPrefs.init(this)
        Config.init(this)
        Config.initSubs(this)
        LiveSettings.init(this)
        Recorder.attach(this)
        MobilePrefs.apply(this)
        MobilePrefs.immersive(this)
        // Fresh launch = start on the General startup page once; config changes
        // recreate with saved state and must not re-trigger it.
        if (savedInstanceState == null) General.setStartupHandled(false)
        // Apply pending updates on a background thread; failures are ignored.
        val appCtx = applicationContext
        // Runs off the main thread with the application context, so the activity is not held.
        // runCatching swallows any exception, so a failed update never crashes the thread.
        Thread({ runCatching { Updater.apply(appCtx) } }, "updater-apply").start()
        CrashLog.install(this)
        // Image loader sized by the device's memory tier.
        Coil.setImageLoader(
            ImageLoader.Builder(this)
                .memoryCache {
                    // The memory cache share and the decoder parallelism both come from the same
                    // device memory tier.
                    MemoryCache.Builder(this)
                        .maxSizePercent(Mem.imageCachePercent(Mem.tier(this)))
                        .build()
                }
                .allowRgb565(true)
                .bitmapFactoryMaxParallelism(Mem.imageDecoders(Mem.tier(this)))
                .crossfade(false)
                .build()
        )
        // Apply the keep-screen-on setting to the window and keep it in sync with the toggle.
        ScreenAwake.attach(this)
        // Launched by "Remind me" — open straight to that channel.
        intent?.getStringExtra("novaiptv_remind_ch")?.let { AppNav.openChannel = it }
        nova.prepareProfileSelection(needsPicker)
        setContent { NovaRoot(nova) }
    }
    // Reminder tap while the activity is already running.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.getStringExtra("novaiptv_remind_ch")
            ?.let { AppNav.openChannel = it }
    }
    // Tell Reminders whether the UI is in the foreground.
    override fun onStart() { super.onStart(); nova.start(); Reminders.setForeground(true) }
    /**
     * Teardown runs before super.onStop, the reverse of the order used in onStart.
     */
    override fun onStop() { nova.stop(); Reminders.setForeground(false); lifecycleScope.launch { MetaRepo.saveIndex(applicationContext) }; super.onStop() }
    // Remember that the user left the app on purpose (Home, Recents, ...).
    override fun onUserLeaveHint() { super.onUserLeaveHint(); AppNav.leftByUser = true }
    // Returning after a user-initiated leave signals Home, and retries startup when idle on Home.
    override fun onRestart() {
        super.onRestart()
        if (AppNav.leftByUser) {
            AppNav.leftByUser = false
            // A counter instead of a boolean, so each return gives observers a new value.
            AppNav.homeSignal++
            if (AppNav.idleHome && !AppNav.playing && !AppNav.previewing)
                nova.retryStartup()
        }
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-applied every time focus returns, because the system bars can show again after
        // dialogs or other windows.
        if (hasFocus) MobilePrefs.immersive(this)
    }
    override fun onResume() {
        super.onResume()
        // The view model refreshes on every resume, not just the first.
        nova.refresh()
        ScreenAwake.apply()
    }
    override fun onDestroy() { ScreenAwake.detach(this); super.onDestroy() }
    // Shrink caches under memory pressure.
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only TRIM_MEMORY_RUNNING_LOW and the higher trim levels shrink caches; milder levels are
        // ignored.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) Mem.trim(this)
    }
    /**
     * Trims unconditionally.
     */
    override fun onLowMemory() { super.onLowMemory(); Mem.trim(this) }
}
