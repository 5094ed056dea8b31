/*
 * Holds the fixed title, divider and guide-loading content of the sport tab as reusable composable
 * lambdas with a LazyItemScope receiver. Each can serve as a lazy list item without a new lambda
 * being built on every recomposition.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.muted

/** Pre-allocated singleton lazy-render branches for SportTab. */
internal object SportTabSingletons {
    /**
     * Bottom padding of dpx(10) separates the title from the item that follows.
     */
    internal val sportTitle: @Composable LazyItemScope.() -> Unit = {
        Text("Sport", color = Color.White, fontSize = spx(34), fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = dpx(10)))
    }

    /**
     * Draws a thin vertical bar: its width is a fixed 2.dp, while its height goes through dpx like
     * the other sizes here.
     */
    internal val overlayBar: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.width(2.dp).height(dpx(28)).background(DS.overlay3))
    }

    internal val guideLoadingText: @Composable LazyItemScope.() -> Unit = {
        Text("TV-Guide wird noch geladen", color = muted, fontSize = spx(15), modifier = Modifier.padding(horizontal = dpx(4)))
    }
}
