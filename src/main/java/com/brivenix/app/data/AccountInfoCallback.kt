/*
 * Bridges an asynchronous OkHttp call to a suspended coroutine waiting for provider account info.
 * Every outcome resumes with a value: a network failure, a non-success status, an inactive
 * continuation, or a read or parse error all yield the default ProviderAccountInfo. Only a fully
 * read body of at most 65536 bytes is parsed.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.ProviderAccountInfo

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Hesap bilgisi yanıtını okur (gövde en fazla 64 KiB) ve coroutine'i sonuçla sürdürür;
 * hata veya başarısız yanıtta boş [ProviderAccountInfo] döner.
 */
internal class AccountInfoCallback(
    private val continuation: CancellableContinuation<ProviderAccountInfo>,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        if (continuation.isActive) continuation.resume(ProviderAccountInfo())
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path, including exceptions.
        val info = response.use { r ->
            if (!continuation.isActive || !r.isSuccessful) {
                ProviderAccountInfo()
            } else {
                try {
                    val buffer = ByteArrayOutputStream()
                    r.body?.byteStream()?.use { input ->
                        val chunk = ByteArray(4096)
                        while (true) {
                            val read = input.read(chunk)
                            if (read < 0) break
                            // Gövde 64 KiB ile sınırlı.
                            check(buffer.size() + read <= 65536)
                            buffer.write(chunk, 0, read)
                        }
                    }
                    ProviderAccountInfo.parse(buffer.toString("UTF-8"))
                } catch (e: Exception) {
                    ProviderAccountInfo()
                }
            }
        }
        // Checked again because the coroutine may have been cancelled while the body was read.
        if (continuation.isActive) continuation.resume(info)
    }
}
