package com.brivenix.app.ui.home

import com.brivenix.app.data.novaiptvGroups
import com.brivenix.app.domain.Item

// Groups the VOD base items via `novaiptvGroups`.
internal suspend fun groupsForVod(
    vodBase: List<Item>,
): Map<String, List<Item>> = novaiptvGroups(vodBase)
