/*
 * Uses account info cached at startup for this playlist URL and attempt start time, and only calls
 * repo.fetchAccountInfo when none is cached.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.PL
import com.brivenix.app.domain.ProviderAccountInfo

/** Açılıştaki önbellekten hesap bilgisini alır; yoksa sağlayıcıdan çeker. */
internal suspend fun readAccountInfoFound(
    pl: PL, attemptStarted: Long, repo: NovaRepository,
): ProviderAccountInfo {
    val startup = PlaylistStore.startupAccountInfo(pl.url, attemptStarted)
    if (startup != null) return startup
    return repo.fetchAccountInfo(pl.url)
}
