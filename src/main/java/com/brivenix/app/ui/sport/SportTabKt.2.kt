/*
 * Builds the sport tab's scrolling content and its hub rows. The large builder fills a LazyColumn
 * with keyed items in display order: filter bar, status line, an optional EPG hint, then extra
 * blocks that depend on the selected tab, then league, live, upcoming and channel sections, and
 * finally a fallback row. The hub rows write -3 or -2 through selectedTab, and the builder reads
 * the same state to decide which blocks exist. The filter bar is a LazyRow of fixed day chips,
 * five generated chips, a separator and toggles, all sharing dayState and context.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.brivenix.app.General
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.data.Xmltv
import com.brivenix.app.data.dpx
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Hub-Zeile "Kalender" (Tab -3)
@Composable
private fun SportTabLambda210Lambda209Lambda98Lambda97Lambda89(
    calendarGames: MutableState<List<SportData.Game>>,
    selectedTab: MutableIntState,
    item: LazyItemScope,
) {
    // The badge shows the size of calendarGames. The row is highlighted only while
    // SportTabLambda14(selectedTab) yields -3. A click hands -3 to SportTabLambda15.
    HubSportRow("Kalender", SportTabLambda28(calendarGames).size, SportTabLambda14(selectedTab)==-3, Modifier) { SportTabLambda15(selectedTab, -3) }
}

// Hub-Zeile "Meine Teams" (Tab -2) mit Anzahl der Favoriten-Spiele
@Composable
private fun SportTabLambda210Lambda209Lambda98Lambda97Lambda93(
    gamesState: MutableState<List<SportData.Game>>,
    selectedTab: MutableIntState,
    item: LazyItemScope,
) {
    // Counts only games that SportFavs.isFavGame accepts, so an empty or favourite-free list gives
    // a badge of 0.
    val favCount = SportTabLambda18(gamesState).count { SportFavs.isFavGame(it) }
    HubSportRow("Meine Teams", favCount, SportTabLambda14(selectedTab)==-2, Modifier) { SportTabLambda15(selectedTab, -2) }
}

/**
 * Lazy-list key builder. It ignores index and prefixes value with "c", so value 3 gives "c3". Keys
 * must stay distinct within one list.
 */
private fun SportTabLambda210Lambda209Lambda98Lambda97Lambda94(
    index: kotlin.Int,
    value: kotlin.Int,
): kotlin.Any {
    return "c$value"
}

/**
 * Every item call appends to the column in call order, so reordering these calls reorders the
 * screen. Keys must be unique across all branches, because Compose rejects duplicate keys in one
 * lazy list.
 */
private fun SportTabLambda210Lambda209Lambda208Lambda207(
    leagueGames: List<SportData.Game>,
    liveGames: List<SportData.Game>,
    soonGames: List<SportData.Game>,
    channelGames: List<SportData.Game>,
    showNone: Boolean,
    zone: TimeZone,
    context: Context,
    dayState: MutableIntState,
    allGames: List<SportData.Game>,
    slots: State<Pair<List<SportLogic.Slot>, List<SportLogic.Slot>>>,
    isLoading: MutableState<Boolean>,
    statusFilter: MutableState<Any?>,
    favState: MutableState<Any?>,
    selectedTab: MutableIntState,
    calendarState: MutableState<Any?>,
    calendarGames: MutableState<List<SportData.Game>>,
    leagueState: State<Any?>,
    onSelect: (Any?, Any?) -> Unit,
    expandState: MutableState<Any?>,
    selectState: MutableState<Any?>,
    lazyColumn: LazyListScope,
) {
    lazyColumn.item(key="filters"){SportTabLambda210Lambda209Lambda208Lambda207Lambda124(zone,context,dayState,this)}
    lazyColumn.item(key="status"){SportTabLambda210Lambda209Lambda208Lambda207Lambda125(allGames,slots,isLoading,statusFilter,favState,this)}
    // Appears only when Xmltv reports zero channels and SportTabLambda9(slots) is not null.
    if(Xmltv.channelCount == 0 && SportTabLambda9(slots) != null)lazyColumn.item(key="noepg"){Caption("Hinweis: Sender-EPG noch nicht geladen — Spiele/Ticker sind korrekt, nur der Sender-Sprung wartet auf den EPG-Download (konfiguriert in 'In-App EPG' oder beim Start des Sportbereich mit M3U-Quelle).")}
//kleine Einstellungen
    if(SportTabLambda14(selectedTab)==-2)lazyColumn.item(key="minicfg"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda142(context,this)
    }
    if(SportTabLambda14(selectedTab)==-2)lazyColumn.item(key="leaguecfg"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda149(context,this)
    }
    if(SportTabLambda14(selectedTab)==-3){lazyColumn.item(key="calhead"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda150(calendarState,calendarGames,this)
    }
    // Kalender-Spiele nach Tag gruppiert, ein Eintrag pro Tag
    val dfD=SimpleDateFormat("EEEE, d. MMMM",Locale.getDefault()).apply{timeZone=zone}
    // start is taken as seconds and multiplied by 1000 for Date. The formatter uses zone, so day
    // boundaries follow that time zone. groupBy keeps first-appearance order, so days appear in
    // the order of calendarGames. Each day becomes a single item keyed "cal-" plus the formatted
    // day.
    SportTabLambda28(calendarGames).groupBy{dfD.format(Date(it.start*1000L))} .forEach{(key,value)->
        lazyColumn.item(key="cal-$key"){SportTabLambda210Lambda209Lambda208Lambda207Lambda160Lambda159(key,value,this)}
    }
}
    if(SportTabLambda14(selectedTab)==-2)lazyColumn.item(key="favmgr"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda169(favState,context,this)
    }
    if(leagueGames.isNotEmpty()){
        // Groups by the game's league name.
        val byLeague=leagueGames.groupBy{it.league}
        // Ligen in der Reihenfolge von SportData.LEAGUES, nur die mit Spielen
        val order=SportData.LEAGUES.map{it.name}
        // Leagues show in SportData.LEAGUES order, and leagues missing from that list are dropped.
        // For example, with LEAGUES A, B, C and games only in C and A, the rows are A then C.
        order.filter{byLeague.containsKey(it)}.forEach{name->
            val value=byLeague.getValue(name)
            lazyColumn.item(key="lg-$name"){
                SportTabLambda210Lambda209Lambda208Lambda207Lambda185Lambda184(value,leagueState,context,onSelect,allGames,name,expandState,selectState,this)
            }
        }
    }
    if(liveGames.isNotEmpty()){lazyColumn.item(key="now"){SportTabLambda210Lambda209Lambda208Lambda207Lambda190(liveGames,onSelect,allGames,this)}}
    if(soonGames.isNotEmpty()){lazyColumn.item(key="soon"){SportTabLambda210Lambda209Lambda208Lambda207Lambda195(soonGames,onSelect,allGames,dayState,this)}}
    if(channelGames.isNotEmpty()){lazyColumn.item(key="chs"){SportTabLambda210Lambda209Lambda208Lambda207Lambda202(channelGames,onSelect,this)}}
    // The fallback row needs showNone and a non-null SportTabLambda9(slots), plus either loading
    // in progress or General.sportLive being off.
    if(showNone&&SportTabLambda9(slots)!=null&&(SportTabLambda21(isLoading)||!General.sportLive)){lazyColumn.item(key="none"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda206(selectedTab,dayState,this)
    }}
}

@Composable
private fun SportTabLambda210Lambda209Lambda208Lambda207Lambda124(
    zone: TimeZone,
    context: Context,
    dayState: MutableIntState,
    item: LazyItemScope,
) {
    // Each chip gets 4 dp of padding via dpx and 10 dp of spacing between chips.
    LazyRow(contentPadding=PaddingValues(dpx(4),dpx(4)),horizontalArrangement=Arrangement.spacedBy(dpx(10))){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda124Lambda123Lambda122(dayState,zone,context,this)
    }
}

// Filterleiste: Tage, Trenner, Alert-Schalter und Live-Schalter
private fun SportTabLambda210Lambda209Lambda208Lambda207Lambda124Lambda123Lambda122(
    dayState: MutableIntState,
    zone: TimeZone,
    context: Context,
    lazyRow: LazyListScope,
) {
    // The three fixed day chips come first, followed by five chips whose keys come from
    // SportTabLambda108 and receive index 0 to 4.
    lazyRow.item(key="dm1"){SportTabLambda210Lambda209Lambda208Lambda207Lambda101(dayState,this)}
    lazyRow.item(key="d0"){SportTabLambda210Lambda209Lambda208Lambda207Lambda104(dayState,this)}
    lazyRow.item(key="d1"){SportTabLambda210Lambda209Lambda208Lambda207Lambda107(dayState,this)}
    lazyRow.items(5,key=::SportTabLambda210Lambda209Lambda208Lambda207Lambda108){index->
        SportTabLambda210Lambda209Lambda208Lambda207Lambda112(zone,dayState,this,index)
    }
    // A 2 by 16 dp bar in Cw divides the day chips from the toggles.
    lazyRow.item(key="sep"){Box(modifier=Modifier.width(dpx(2)).height(dpx(16)).background(Cw))}
    lazyRow.item(key="alert"){SportTabLambda210Lambda209Lambda208Lambda207Lambda115(context,this)}
    lazyRow.item(key="adelay"){SportTabLambda210Lambda209Lambda208Lambda207Lambda118(context,this)}
    lazyRow.item(key="live"){SportTabLambda210Lambda209Lambda208Lambda207Lambda121(context,this)}
}
