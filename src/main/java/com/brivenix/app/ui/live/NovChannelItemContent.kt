/*
 * Renders one channel row of a lazy list as a focusable, clickable Row that holds an icon and the
 * channel title. A remembered down flag is handed to the focus-change callback and drives three
 * visuals together: an animated background colour drawn behind the rounded clip, an animated shift
 * from 0 to 3 applied through a graphics layer, and a 2 dp border in the ring colour. A derived
 * anchor state decides whether the shared channel FocusRequester is attached to this row. The
 * click handler receives the focused, active, failure, fullscreen and retry states. Each callback
 * is kept in composition memory and rebuilt only when its key changes, and the row's layout node
 * is then created or reused and filled in place.
 */
package com.brivenix.app.ui.live

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.data.Look
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.MenuIcon

class NovChannelItemContent(
    private val items: List<Item>,
    private val channelFocus: FocusRequester,
    private val ring: Color,
    private val focusedState: MutableState<Item?>,
    private val activeState: MutableState<Item?>,
    private val failedState: MutableState<String?>,
    private val fullscreenState: MutableState<Boolean>,
    private val retryCountState: MutableIntState,
    private val retryProgressState: MutableState<Boolean>,
    private val retryState: MutableIntState,
    private val mint: Color
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ): Unit {
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Record whether the item scope and the index changed since the last composition
        if ((changed and 0x6) == 0) dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        if ((changed and 0x30) == 0) dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        // As in the category rows, the body runs unless skipping is allowed and neither the scope
        // nor the index changed; otherwise skipToGroupEnd keeps the previous row.
        if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 1)) {
            if (isTraceInProgress())
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            // items[index] throws for an index outside the list, so the index must stay below
            // items.size.
            val channel = this.items[index]
            composer.startReplaceGroup(1696028110)
            sourceInformation(
                composer,
                "CN(channel)*419@24519L34,421@24749L140,422@24938L110,425@25302L69,427@25561L40,428@25658L64,429@25787L27,431@25976L367,426@25408L1415:NovLiveScreen.kt#upp8"
            )
            sourceInformationMarkerStart(composer, 1024540135, "CC(remember):NovLiveScreen.kt#9igjgp")
            // down starts as false and survives recomposition. It has no key, so it resets only
            // when this item's composition is discarded.
            var downValue = composer.rememberedValue()
            if (downValue === Composer.Empty) {
                downValue = mutableStateOf(false)
                composer.updateRememberedValue(downValue)
            }
            @Suppress("UNCHECKED_CAST")
            val down = downValue as MutableState<Boolean>
            sourceInformationMarkerEnd(composer)
            // Both animations use tween: when Look.motion is 0 the duration is 0 ms and the value
            // jumps straight to its target, otherwise it moves over 140 ms.
            val animatedRing = animateColorAsState(
                if (down.value) Color(0xAD232328) else Color(0x70141416),
                tween(if (Look.motion == 0) 0 else 140),
                "channelFocus", null, composer, 384, 8
            )
            // While down is true the shift animates toward 3, and back toward 0 once it turns
            // false; the value is consumed by the graphics layer built below.
            val channelShift = animateFloatAsState(
                if (down.value) 3f else 0f,
                tween(if (Look.motion == 0) 0 else 140),
                0f, "channelShift", null, composer, 3072, 20
            )
            val shape = RoundedCornerShape(10.dp)
            sourceInformationMarkerStart(composer, 1024565226, "CC(remember):NovLiveScreen.kt#9igjgp")
            // This is keyed on channel.id, so derivedStateOf is rebuilt only when the item shows a
            // channel with another id. Readers of channelSelected recompose only when the derived
            // Boolean itself changes.
            val idChanged = composer.changed(channel.id)
            var anchorValue = composer.rememberedValue()
            if (idChanged || anchorValue === Composer.Empty) {
                anchorValue = derivedStateOf(NovChannelAnchorState(channel, focusedState))
                composer.updateRememberedValue(anchorValue)
            }
            @Suppress("UNCHECKED_CAST")
            val channelSelected = anchorValue as State<Boolean>
            sourceInformationMarkerEnd(composer)
            // The shared channelFocus requester is attached only while channelSelected is true, so
            // a focus request on it reaches only rows for which the anchor state holds.
            val anchorModifier = Modifier.fillMaxWidth().then(
                if (channelSelected.value) Modifier.focusRequester(channelFocus) else Modifier
            )
            sourceInformationMarkerStart(composer, 1024573485, "CC(remember):NovLiveScreen.kt#9igjgp")
            val shiftChanged = composer.changed(channelShift)
            var layerValue = composer.rememberedValue()
            if (shiftChanged || layerValue === Composer.Empty) {
                layerValue = NovChannelGraphicsLayer(channelShift)
                composer.updateRememberedValue(layerValue)
            }
            @Suppress("UNCHECKED_CAST")
            val layer = layerValue as GraphicsLayerScope.() -> Unit
            sourceInformationMarkerEnd(composer)
            // The graphics layer applies to everything after it in the chain, so background,
            // border and content shift together. Clip precedes drawBehind, so the background fills
            // only the 10 dp rounded shape.
            val shifted = anchorModifier.graphicsLayer(layer)
            sourceInformationMarkerStart(composer, 1024576613, "CC(remember):NovLiveScreen.kt#9igjgp")
            // changedInstance compares by reference, so a new Item object rebuilds the focus
            // callback even when it equals the old one.
            val channelChanged = composer.changedInstance(channel)
            var focusValue = composer.rememberedValue()
            if (channelChanged || focusValue === Composer.Empty) {
                focusValue = NovChannelFocusChange(channel, down, focusedState)
                composer.updateRememberedValue(focusValue)
            }
            @Suppress("UNCHECKED_CAST")
            val focusChange = focusValue as (FocusState) -> Unit
            sourceInformationMarkerEnd(composer)
            val clipped = shifted.onFocusChanged(focusChange).clip(shape)
            sourceInformationMarkerStart(composer, 1024580704, "CC(remember):NovLiveScreen.kt#9igjgp")
            // The draw block is rebuilt only when the composer reports that animatedRing changed;
            // otherwise the stored block keeps drawing from the same State.
            val ringChanged = composer.changed(animatedRing)
            var drawValue = composer.rememberedValue()
            if (ringChanged || drawValue === Composer.Empty) {
                drawValue = NovChannelRingDraw(animatedRing)
                composer.updateRememberedValue(drawValue)
            }
            @Suppress("UNCHECKED_CAST")
            val ringDraw = drawValue as DrawScope.() -> Unit
            sourceInformationMarkerEnd(composer)
            // The border uses the same shape as the clip, so the 2 dp ring follows the rounded
            // corners; it is present only while down is true.
            val ringed = clipped.drawBehind(ringDraw).then(
                if (down.value) Modifier.border(2.dp, ring, shape) else Modifier
            )
            sourceInformationMarkerStart(composer, 1024587092, "CC(remember):NovLiveScreen.kt#9igjgp")
            // The click handler is again keyed by reference on the channel, so it is rebuilt for a
            // new Item object and reused otherwise.
            val clickChanged = composer.changedInstance(channel)
            var clickValue = composer.rememberedValue()
            if (clickChanged || clickValue === Composer.Empty) {
                clickValue = NovChannelClick(
                    channel,
                    focusedState,
                    activeState,
                    failedState,
                    fullscreenState,
                    retryCountState,
                    retryProgressState,
                    retryState
                )
                composer.updateRememberedValue(clickValue)
            }
            @Suppress("UNCHECKED_CAST")
            val click = clickValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            // clickable sits before padding, so the whole padded area reacts to clicks, and the
            // content is inset 12 dp inside the background and border.
            val rowModifier = ringed.clickable(onClick = click).padding(12.dp)
            val verticalAlignment = Alignment.CenterVertically
            val horizontalArrangement = Arrangement.spacedBy(8.dp)
            sourceInformationMarkerStart(
                composer,
                844473419,
                "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo"
            )
            // Children are centred vertically and separated by 8 dp: the 18 dp icon, a gap, then
            // the title.
            val measurePolicy = rowMeasurePolicy(horizontalArrangement, verticalAlignment, composer, 54)
            sourceInformationMarkerStart(
                composer,
                -1159599143,
                "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh"
            )
            val compositeKeyHashCode = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalMap
            val materialized = composer.materializeModifier(rowModifier)
            val factory = ComposeUiNode.Constructor
            sourceInformationMarkerStart(
                composer,
                -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp"
            )
            // A new layout node is created on first insertion, otherwise the current one is
            // reused. Measure policy, composition locals, key hash and modifier are written before
            // the children are emitted, and the updater applies a value only when inserting or
            // when it differs from the stored one.
            if (composer.applier !is Applier<*>) invalidApplier()
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            updater.set(compositeKeyHashCode, ComposeUiNode.SetCompositeKeyHash)
            updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            updater.set(materialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
            val rowScope: RowScope = RowScopeInstance
            sourceInformationMarkerStart(
                composer,
                -269927649,
                "C436@26502L92,437@26635L150:NovLiveScreen.kt#upp8"
            )
            // The icon gets the mint tint only when this channel's id equals the active item's id;
            // every other row uses the fixed fallback colour.
            val iconTint = if (channel.id == activeState.value?.id) mint else Color(0xFF8B8B93)
            MenuIcon(3, iconTint, Modifier.size(18.dp), composer, 390, 0)
            // Arguments flagged in the last mask fall back to their declared defaults
            Text(
                channel.title,
                with(rowScope) { Modifier.weight(1f) },
                Color.White,
                15.sp,
                null,
                null,
                null,
                TextUnit.Unspecified,
                null,
                null,
                TextUnit.Unspecified,
                TextOverflow.Ellipsis,
                false,
                1,
                0,
                null,
                null,
                true,
                composer,
                3456,
                12586032,
                120816
            )
            // The markers close in reverse order of opening: the two content markers before
            // endNode, then the node, layout and row markers; each end must stay paired with a
            // start above.
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
