/*
 * Builds one OkHttpClient with 10 s connect and 15 s read timeouts; HostFailover runs once per
 * call, while the redirect guard sees every network request, including redirects. withTimeouts
 * copies this setup with new time budgets.
 */
package com.brivenix.app.data

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** Shared OkHttp client. */
object Net {
    val base: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(HostFailover.Interceptor)
        .addNetworkInterceptor(ProviderHttpPolicy.redirectGuard)
        .build()

    /** Derived client with its own budgets; shares base's pool + interceptors. */
    fun withTimeouts(connectSec: Long, readSec: Long): OkHttpClient = base.newBuilder()
        .connectTimeout(connectSec, TimeUnit.SECONDS)
        .readTimeout(readSec, TimeUnit.SECONDS)
        .build()
}
