/*
 * Used as a cancellation handler, so cancelling the waiting coroutine also cancels the OkHttp
 * request.
 */
package com.brivenix.app.data

import okhttp3.Call

/** Coroutine iptal edildiğinde bekleyen OkHttp çağrısını iptal eder. */
internal class FetchAccountInfoCancel(private val pending: Call) : (Throwable?) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") cause: Throwable?) {
        pending.cancel()
    }
}
