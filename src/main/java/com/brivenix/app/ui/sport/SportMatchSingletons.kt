/*
 * Holds the fixed labels of the match view as reusable composable lambdas: a bold lead label, the
 * bold muted headers for the starting eleven and the bench, and an empty-results row. Most take a
 * LazyItemScope receiver so they can be used directly as lazy list items, while noResultsRow takes
 * a RowScope receiver and is wrapped by resultsRow.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.muted

/** Pre-allocated singleton LazyItemScope render branches for SportMatch. */
internal object SportMatchSingletons {
    internal val topScorerLabel: @Composable LazyItemScope.() -> Unit = {
        Text("Spitze", color = Tok.textHi, fontSize = spx(18), fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = dpx(8)))
    }

    internal val noResultsRow: @Composable RowScope.() -> Unit = {
        Text("Noch keine Ergebnisse", color = muted, fontSize = spx(15))
    }

    /**
     * noResultsRow needs a RowScope receiver, so this call compiles only because FRow gives its
     * content lambda a RowScope.
     */
    internal val resultsRow: @Composable LazyItemScope.() -> Unit = { FRow { noResultsRow() } }

    internal val startingXIHeader: @Composable LazyItemScope.() -> Unit = {
        Text("Startelf", color = muted, fontSize = spx(15), fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = dpx(12), top = dpx(4)))
    }

    internal val benchHeader: @Composable LazyItemScope.() -> Unit = {
        Text("Ersatzbank", color = muted, fontSize = spx(15), fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = dpx(12), top = dpx(4)))
    }
}
