/*
 * Sets up the app's root composition. It rescales density and font scale for the device, installs
 * a bring-into-view animation that leaves a margin around items, and turns off overscroll effects.
 * Until a profile is chosen it shows only the profile picker. Picking a profile selects it,
 * initialises the per-profile stores, and flips the state that switches to the main content and
 * sport alerts. Update prompts sit outside that gate, while the update card waits for an active
 * profile. A layout modifier can also shrink content inward by percentage margins taken from
 * General.fitX and fitY.
 */
package com.brivenix.app

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.LangFilter
import com.brivenix.app.data.Look
import com.brivenix.app.data.MobilePrefs
import com.brivenix.app.data.Parental
import com.brivenix.app.domain.ThemeMath
import com.brivenix.app.ui.common.UpdateCardHost
import com.brivenix.app.ui.common.UpdatePromptHost
import com.brivenix.app.ui.home.Boomer
import com.brivenix.app.ui.home.BoomerLayout
import com.brivenix.app.ui.home.HomeLayout
import com.brivenix.app.ui.sport.SportAlertHost

@Composable
fun App(pick: Boolean = false, onAccount: () -> Unit = {}) {
    val cfg = LocalConfiguration.current
    val baseDen = LocalDensity.current
    // Phones keep the system density; other devices get ThemeMath's factor from Look.uiScale and
    // the screen size in dp, which multiplies every dp unit below.
    val ui = if (MobilePrefs.isMobile(LocalContext.current)) 1f
             else ThemeMath.uiFactor(Look.uiScale, cfg.screenWidthDp, cfg.screenHeightDp)
    val tf = General.textFactor()
    // Rebuilt only when one of the four inputs changes, so a new Density is not provided on every
    // recomposition.
    val den = remember(baseDen.density, baseDen.fontScale, ui, tf) {
        Density(baseDen.density * ui, baseDen.fontScale * tf)
    }
    CompositionLocalProvider(
        LocalDensity provides den,
        LocalBringIntoViewSpec provides SmoothSpec,
        LocalOverscrollFactory provides null,   // no edge-glow when scrolling
    ) {
    val ctx = LocalContext.current
    val skipPicker = !pick
    // When pick is false the state starts true and the picker is never shown.
    var hasProfile by remember { mutableStateOf(skipPicker) }
    if (!hasProfile) {
        // pick a profile before the per-profile settings are loaded
        val onPicked = remember(ctx) { { i: Int ->
            Profiles.select(ctx, i)
            AppSettings.init(ctx); Parental.init(ctx); LangFilter.init(ctx)
            Boomer.init(ctx)
            HomeLayout.init(ctx); BoomerLayout.init(ctx)
            // Set last so the content branch composes only after every store has been initialised
            // for the chosen profile.
            hasProfile = true
        } }
        ProfilePicker(onPicked)
    } else {
        LaunchedEffect(Unit) { FitScreen.probe(ctx) }
        // on phones keep the content clear of the display cutout
        val mobileInsets = MobilePrefs.isMobile(ctx)
        Box(
            Modifier
                .fillMaxSize()
                .then(if (mobileInsets) Modifier.displayCutoutPadding() else Modifier)
        ) {
            AppContent(onAccount)
            SportAlertHost()
        }
    }
    UpdatePromptHost()
    // the update card only once a profile is active
    if (hasProfile) UpdateCardHost()
    }
}

private val SE_RE = Regex("""S(\d+)E(\d+)""")

val SmoothSpec = object : BringIntoViewSpec {
    override val scrollAnimationSpec: TweenSpec<Float> =
        tween(durationMillis = 280, easing = FastOutSlowInEasing)

    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
        val offsetStart = offset
        val offsetEnd = offset + size
        // No scroll when the item already fits, or when it overflows both edges at once, since no
        // single scroll could show it fully.
        if (offsetStart >= 0f && offsetEnd <= containerSize) return 0f
        if (offsetStart < 0f && offsetEnd > containerSize) return 0f
        // scroll 90px past the item's edge so it isn't flush with the container
        val fraction = when {
            // For example, offset -30 in a 500px container gives -120, while offset 450 with size
            // 100 gives 550 - 500 + 90 = 140.
            offsetStart < 0f -> offsetStart - 90f
            else             -> offsetEnd - containerSize + 90f
        }
        return fraction
    }
}

fun Modifier.fitScreenInset(on: Boolean): Modifier =
    if (!on || (General.fitX == 0 && General.fitY == 0)) this
    else layout { m, c ->
        // inset by fitX/fitY percent of the max size on each side
        val w = (c.maxWidth * General.fitX / 100f).toInt()
        val h = (c.maxHeight * General.fitY / 100f).toInt()
        // With fitX 5 and maxWidth 1920, w is 96, the child gets 1728 and is placed at x 96; the
        // clamp keeps insets of 50 percent or more from giving a negative size.
        val cw = (c.maxWidth - w * 2).coerceAtLeast(0)
        val ch = (c.maxHeight - h * 2).coerceAtLeast(0)
        val p = m.measure(c.copy(minWidth = 0, maxWidth = cw, minHeight = 0, maxHeight = ch))
        layout(c.maxWidth, c.maxHeight) { p.place(w, h) }
    }
