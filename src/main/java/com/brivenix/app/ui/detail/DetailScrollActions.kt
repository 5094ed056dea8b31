package com.brivenix.app.ui.detail

import androidx.compose.foundation.lazy.LazyListState

/** Listeyi animasyonla ikinci öğeye kaydırır. */
internal suspend fun animateToSecondItem(listState: LazyListState) = listState.animateScrollToItem(1)
