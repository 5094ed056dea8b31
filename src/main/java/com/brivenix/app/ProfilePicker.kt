/*
 * The start-up profile choice ("Wer schaut?"): one focusable tile per profile of Profiles.list,
 * in display order, the active profile focused first. Choosing a tile hands that profile's id to
 * onPicked; the callers (NovaRootContent, App) select it and load the profile's stores.
 */
package com.brivenix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.NovaBrand

@Composable
fun ProfilePicker(onPicked: (Int) -> Unit) {
    val context = LocalContext.current
    // Normally loaded by MainActivity already; init returns at once then.
    remember { Profiles.init(context); 0 }
    val first = remember { FocusRequester() }
    // Waits one frame so the requester is attached before focus is asked for.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        runCatching { first.requestFocus() }
    }
    Box(Modifier.fillMaxSize().background(NovaBrand.background), Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(28.dp)) {
            Text("Wer schaut?", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                items(Profiles.list, key = { it.id }) { profile ->
                    ProfileTile(
                        profile,
                        if (profile.id == Profiles.active) Modifier.focusRequester(first) else Modifier,
                    ) { onPicked(profile.id) }
                }
            }
        }
    }
}

@Composable
private fun ProfileTile(profile: Profiles.Profile, modifier: Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val name = Profiles.displayName(profile)
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The border and fill are the focus cue for D-pad users, as on the setup screen.
        Box(
            modifier
                .size(120.dp)
                .onFocusChanged { focused = it.isFocused }
                .border(if (focused) 3.dp else 1.dp, if (focused) Color.White else Color(0xFF2A2A2E), RoundedCornerShape(16.dp))
                .background(if (focused) Color(0xFF232328) else Color(0xFF141416), RoundedCornerShape(16.dp))
                .clickable(onClick = onClick),
            Alignment.Center,
        ) {
            Text(name.take(1).uppercase(), color = NovaBrand.accent, fontSize = 44.sp, fontWeight = FontWeight.Bold, raw = true)
        }
        Text(name, Modifier.padding(horizontal = 4.dp), color = if (focused) Color.White else Color(0xFFAAB6CA), fontSize = 18.sp, raw = true)
    }
}
