/*
 * Builds the app's root screen and owns its navigation state: the top item or person with its
 * trail of earlier origins, browse, category and playback requests, the active tab and the add
 * flow. The stores are initialized in a remember block, so they are ready before any effect below
 * reads them. Effects react to global signals (home, open-channel, remote play and close,
 * reminders, startup resume) by changing these states, usually clearing navigation before calling
 * startPlayback. Everything is then passed to appContentBody, which reads and writes the
 * same state holders.
 */
package com.brivenix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivenix.app.data.AppUpdate
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.History
import com.brivenix.app.data.PersonRef
import com.brivenix.app.data.PlaybackPrefs
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.QualityStore
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.data.WatchStore
import com.brivenix.app.domain.AddFlowLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Reminder
import com.brivenix.app.ui.browse.BrowseState
import com.brivenix.app.ui.common.CatMemory
import com.brivenix.app.ui.common.CatReq
import com.brivenix.app.ui.common.RemoteUi
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.live.ZapContext
import com.brivenix.app.ui.player.PlayReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.brivenix.app.data.AppSettings
import com.brivenix.app.ui.common.AppNav

/**
 * onAccount is not used here and is handed unchanged to appContentBody.
 */
@Composable
internal fun AppContent(onAccount: () -> Unit) {
    val ctx = LocalContext.current

    // inicializa os stores uma vez
    remember {
        // The block runs only on the first composition, so each init happens once while AppContent
        // stays in the tree; the trailing 0 just gives remember a value to keep.
        AppSettings.init(ctx)
        WatchStore.init(ctx)
        History.init(ctx)
        com.brivenix.app.data.Library.init(ctx)
        QualityStore.init(ctx)
        PlaybackPrefs.init(ctx)
        DeadLinks.init(ctx)
        ChannelLists.init(ctx)
        Reminders.init(ctx)
        Reminders.schedule(ctx)
        0
    }
    // The slim metadata index from the last session (saved when the activity stops).
    androidx.compose.runtime.LaunchedEffect(Unit) { com.brivenix.app.data.MetaRepo.loadIndex(ctx) }
    // retoma a adição se o carregamento pendente pediu retomada automática
    val adding = remember { mutableStateOf(PlaylistStore.pending(ctx)?.autoResume == true) }
    // top holds either an Item or a PersonRef; back and backPerson below are cast from it on every
    // recomposition, so at most one is non-null and both are null when top is null.
    val top = remember { mutableStateOf<Any?>(null) }
    // Pilha de navegação (origens empilhadas pelo topo)
    val topTrail = remember { mutableStateListOf<Any?>() }
    val back: Item? = top.value as? Item
    val backPerson: PersonRef? = top.value as? PersonRef
    val browse = remember { mutableStateOf<BrowseState?>(null) }
    // More do Stalker: anexa o carregador enquanto houver navegação, detach ao sair.
    androidx.compose.runtime.LaunchedEffect(browse.value) {
        val bs = browse.value
        if (bs != null) com.brivenix.app.data.StalkerMore.attach(ctx, bs)
        else com.brivenix.app.data.StalkerMore.detach()
    }
    val cats = remember { mutableStateOf<CatReq?>(null) }
    val playing = remember { mutableStateOf<PlayReq?>(null) }
    // aba de conteúdo ativa
    val tab = remember { mutableIntStateOf(0) }
    val focusTick = remember { mutableIntStateOf(0) }
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // Runs after every successful recomposition, so updateIdleHome always sees the latest tab,
    // add, player and navigation values.
    androidx.compose.runtime.SideEffect {
        updateIdleHome(tab, adding, playing, top, browse, cats)
    }
    // Keyed on Unit, so the effect starts once when AppContent enters composition and its disposal
    // runs only when it leaves.
    androidx.compose.runtime.DisposableEffect(Unit, ::disposeEffectHandler)
    // Keyed on browse.value, so each new browse target gets a fresh grid scrolled to index 0,
    // offset 0, instead of keeping the old position.
    val grid = androidx.compose.runtime.remember(browse.value) { LazyGridState(0, 0) }
    // Eleven list states are created unconditionally and always in the same order, so each keeps
    // its own scroll position across recompositions.
    val lazyStates = listOf(
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
        androidx.compose.foundation.lazy.rememberLazyListState(),
    )
    // verificação de atualização adiada 3s; falhas ignoradas
    androidx.compose.runtime.LaunchedEffect(Unit) {
        kotlinx.coroutines.delay(3000)
        runCatching { AppUpdate.startCheck(ctx) }
    }
    // alertas de esporte: começam 10 s após o início (startSportAlerts espera sozinho)
    androidx.compose.runtime.LaunchedEffect(Unit) { startSportAlerts(ctx) }
    // trabalho inicial em IO
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // restoreSavedPlaylist runs off the main thread; the effect resumes on the composition's dispatcher
        // afterwards.
        withContext(Dispatchers.IO) { restoreSavedPlaylist(ctx) }
    }
    // Sinal de início: volta à raiz e à aba 0 (fora do player e da adição)
    androidx.compose.runtime.LaunchedEffect(AppNav.homeSignal) {
        // The effect restarts whenever homeSignal changes; the > 0 test skips the initial value,
        // and the signal is ignored while a player is open or the add flow is showing.
        if (AppNav.homeSignal > 0 && playing.value == null && !adding.value) {
            // away is computed before the resets below, so focusTab moves only when the screen
            // really changes.
            val away = top.value != null || browse.value != null || cats.value != null || tab.intValue != 0
            top.value = null
            topTrail.clear()
            browse.value = null
            cats.value = null
            if (away) AppNav.focusTab = 0
            // CatMemory is reset only when the tab actually changes, not when the user is already
            // on tab 0.
            if (tab.intValue != 0) {
                tab.intValue = 0
                CatMemory.reset()
            }
        }
    }
    // Ao fechar a adição, recarrega a lista salva se preciso.
    val wasAdding = remember { mutableStateOf(adding.value) }
    // wasAdding starts equal to adding, so the first run sees no transition; it is updated only
    // after the check, so each run compares against the previous value.
    androidx.compose.runtime.LaunchedEffect(adding.value) {
        if (AddFlowLogic.shouldReloadAfterAddClosed(
                wasAdding.value, adding.value,
                PlaylistStore.channels.isEmpty(), PlaylistStore.loading,
                PlaylistStore.shownUrl != null)) {
            val url = PlaylistStore.savedUrl(ctx)
            if (url != null) PlaylistStore.load(ctx, url, false, true)
        }
        wasAdding.value = adding.value
    }

    // liveChannels = lista filtrada Live.
    val channels = com.brivenix.app.data.PlaylistStore.channels
    // The filter reruns only when channels is no longer equal to the remembered key.
    val liveChannels = remember(channels) {
        channels.filter { it.kind == com.brivenix.app.domain.Kind.LIVE }
    }
    // Tela ligada enquanto a lista carrega.
    com.brivenix.app.ui.common.KeepScreenOn(
        "playlist", com.brivenix.app.data.PlaylistStore.loading)
    // Reclassifica o catálogo após 8s (fora do modo demo).
    androidx.compose.runtime.LaunchedEffect(channels) {
        // A change to channels cancels the pending delay, so Classifier.restart runs only after
        // the list has stayed the same for 8 seconds.
        kotlinx.coroutines.delay(8_000)
        if (!com.brivenix.app.ui.common.DemoMode.active)
            com.brivenix.app.data.Classifier.restart(ctx, channels)
    }
    // pulso de salto de foco para o conteúdo da aba
    val jumpTick = remember { mutableIntStateOf(0) }
    // Reading the value here makes recomposition observe jumpTick, and keying the effect on it
    // restarts the jump on each pulse.
    val jumpTickValue = jumpTick.intValue
    androidx.compose.runtime.LaunchedEffect(jumpTickValue) {
        // The initial value 0 is not a pulse and does nothing.
        if (jumpTick.intValue == 0) return@LaunchedEffect
        val targetTab = tab.intValue
        // a aba 0 (Canais) não recebe o salto
        if (targetTab == 0) return@LaunchedEffect
        // espera o layout e tenta até 20 vezes
        kotlinx.coroutines.delay(150)
        // A try succeeds only when ContentFocus points at the target tab and requestFocus returns
        // true; a thrown exception counts as false. In the worst case this gives up after 150 + 20
        // × 120 = 2550 ms.
        repeat(20) {
            if (com.brivenix.app.ui.common.ContentFocus.tab == targetTab &&
                runCatching { com.brivenix.app.ui.common.ContentFocus.req.requestFocus() }.getOrDefault(false)) {
                return@LaunchedEffect
            }
            kotlinx.coroutines.delay(120)
        }
    }
    // clique num canal
    val onChannel: (Item) -> Unit = remember(ctx, channels) {
        { c: Item -> handleItemClick(ctx, channels, playing, top, topTrail, c) }
    }
    // Abre o canal pedido por AppNav.openChannel quando ele estiver na lista ao vivo.
    androidx.compose.runtime.LaunchedEffect(AppNav.openChannel, liveChannels) {
        // The request is cleared only once the channel is found; until then it stays set, and the
        // effect runs again when liveChannels changes.
        val id = AppNav.openChannel ?: return@LaunchedEffect
        val c = liveChannels.firstOrNull { it.id == id } ?: return@LaunchedEffect
        AppNav.openChannel = null
        // Setting startupHandled stops the startup resume effect below from starting a second
        // playback.
        com.brivenix.app.General.startupHandled = true
        top.value = null
        topTrail.clear()
        browse.value = null
        cats.value = null
        adding.value = false
        startPlayback(ctx, channels, playing, c, c.title, c.url)
    }

    // Pedido do celular (controle remoto da TV): reproduz pelo id. `channels`
    // na chave faz o pedido pendente disparar quando a lista carrega.
    androidx.compose.runtime.LaunchedEffect(RemoteHub.playReq, channels) {
        val req = RemoteHub.playReq ?: return@LaunchedEffect
        val c = channels.firstOrNull { it.id == req.id } ?: return@LaunchedEffect
        // The request is consumed only after the item is found in channels; an id not yet loaded
        // waits for the next channels change.
        RemoteHub.playReq = null
        RemoteUi.show = false
        com.brivenix.app.General.startupHandled = true
        top.value = null
        topTrail.clear() // pedido remoto substitui a navegação
        browse.value = null
        cats.value = null
        adding.value = false
        when (c.kind) {
            com.brivenix.app.domain.Kind.LIVE -> {
                ZapContext.list = emptyList() // pedido remoto pula o ZAP
                ZapContext.key = null
                startPlayback(ctx, channels, playing, c, c.title, c.url)
            }
            com.brivenix.app.domain.Kind.MOVIE -> {
                // The resume position is taken from the first WatchStore entry for this item with
                // next false, or 0 when there is none.
                val pos = com.brivenix.app.data.WatchStore.entries
                    .firstOrNull { it.itemId == c.id && !it.next }?.pos ?: 0L
                startPlayback(ctx, channels, playing, c, c.title, c.url, pos)
            }
            com.brivenix.app.domain.Kind.SERIES -> {
                // If no episode matches the requested season and number, the effect returns here
                // with the request already consumed and navigation already cleared.
                val ep = com.brivenix.app.data.LazySeries.full(c).episodes
                    .firstOrNull { it.season == req.season && it.num == req.ep } ?: return@LaunchedEffect
                val pos = com.brivenix.app.data.WatchStore.entries
                    .firstOrNull { it.itemId == c.id && !it.next && it.season == ep.season && it.ep == ep.num }
                    ?.pos ?: 0L
                // For season 2, episode 5 of "Show", the title becomes "Show S2E5"; the URL comes
                // from pickVariant, using the capability limit from PlaybackPrefs.
                startPlayback(ctx, channels, playing, c,
                    "${c.title} S${ep.season}E${ep.num}",
                    com.brivenix.app.domain.pickVariant(
                        ep, null, null, null,
                        com.brivenix.app.data.PlaybackPrefs.cap(ctx)).url, pos)
            }
        }
    }

    // Pedido remoto de fechar o player.
    androidx.compose.runtime.LaunchedEffect(com.brivenix.app.data.RemoteHub.closeTick) {
        // The > 0 test skips the initial tick, and a tick with no player open changes nothing.
        if (com.brivenix.app.data.RemoteHub.closeTick > 0 && playing.value != null) {
            playing.value = null
        }
    }

    // Lembretes: verifica a cada 15s e mostra o primeiro pendente num diálogo global.
    val remindNow = remember { mutableStateOf<Reminder?>(null) }
    // Only one reminder is shown at a time: polling skips while remindNow is set, and each
    // reminder is marked done before it is shown. The current time is passed in seconds.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        while (true) {
            if (remindNow.value == null) {
                val next = Reminders
                    .pending(System.currentTimeMillis() / 1000).firstOrNull()
                if (next != null) {
                    Reminders.markDone(ctx, next)
                    remindNow.value = next
                }
            }
            kotlinx.coroutines.delay(15_000)
        }
    }

    // Retomada na inicialização: uma vez por sessão, no primeiro channels pronto.
    androidx.compose.runtime.LaunchedEffect(channels.isNotEmpty()) {
        // Keyed on a Boolean, so the effect reruns only when the list switches between empty and
        // non-empty; startupHandled limits it to one resume per session.
        if (channels.isEmpty() || com.brivenix.app.General.startupHandled) return@LaunchedEffect
        com.brivenix.app.General.startupHandled = true
        val last = com.brivenix.app.data.History.ids.firstOrNull()
        // lastItem stays null when something is already playing, so neither resume branch runs.
        val lastItem = if (last != null && playing.value == null) channels.firstOrNull { it.id == last } else null
        val isLive = lastItem != null && lastItem.kind == com.brivenix.app.domain.Kind.LIVE
        if (isLive && com.brivenix.app.General.resumeLive) {
            // isLive is true only when lastItem is non-null, which is what the !! relies on.
            startPlayback(ctx, channels, playing, lastItem!!, lastItem.title, lastItem.url)
        } else if (lastItem != null && lastItem.kind != com.brivenix.app.domain.Kind.LIVE &&
            com.brivenix.app.General.resumeVod
        ) {
            // VOD resumes only when WatchStore has an entry for the item. pushTop first places the
            // item on the navigation stack, then WatchStore.target chooses the title and URL to
            // play from e.pos.
            val e = com.brivenix.app.data.WatchStore.entries.firstOrNull { it.itemId == lastItem.id }
            if (e != null) {
                pushTop(top, topTrail, lastItem)
                val (title, url) = com.brivenix.app.data.WatchStore.target(ctx, lastItem, e)
                startPlayback(ctx, channels, playing, lastItem, title, url, e.pos)
            }
        }
    }

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
            .background(bg)
            .fitScreenInset(playing.value == null),
    ) {
        // Every state holder and the BoxWithConstraints scope (as receiver) are passed down, so
        // appContentBody reads and changes the same state these effects use.
        appContentBody(
            ctx, back, liveChannels, channels,
            backPerson, onAccount, scope, playing, browse, cats, top, topTrail, grid, onChannel,
            tab, jumpTick, adding, focusTick, lazyStates, remindNow,
        )
    }
}
